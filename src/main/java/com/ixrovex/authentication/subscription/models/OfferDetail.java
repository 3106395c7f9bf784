package com.ixrovex.authentication.subscription.models;

/**
 * The display name and description of an offer by plan and promotion, and the subscription level it gives (Gson
 * model of the app's remote configuration).
 */
public class OfferDetail {
    private String offer_name;
    private String offer_description;
    private int plan_id;
    private int promotion_id;
    private String subscription_level;

    public String getOffer_name() {
        return offer_name;
    }

    public String getOffer_description() {
        return offer_description;
    }

    public int getPlan_id() {
        return plan_id;
    }

    public int getPromotion_id() {
        return promotion_id;
    }

    public String getSubscription_level() {
        return subscription_level;
    }
}
