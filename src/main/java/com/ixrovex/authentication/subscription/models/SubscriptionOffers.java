package com.ixrovex.authentication.subscription.models;

import android.content.Context;

import java.util.ArrayList;

/**
 * The subscription service's offers (Gson model).
 */
public class SubscriptionOffers {
    private ArrayList<Offer> offers;
    private boolean success;

    public ArrayList<Offer> getOffers() {
        if (offers == null) {
            offers = new ArrayList<>();
        }
        return offers;
    }

    public void setOffers(ArrayList<Offer> offers) {
        this.offers = offers;
    }

    public boolean isSuccess() {
        return success;
    }

    /** Whether an offer of the same store SKU is among these. */
    public boolean containsOffer(Context context, Offer offer) {
        String sku = offer.generateSku(context);
        for (Offer own : getOffers()) {
            if (own.generateSku(context).equals(sku)) {
                return true;
            }
        }
        return false;
    }
}
