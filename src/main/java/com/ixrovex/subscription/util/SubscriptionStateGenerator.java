/*
 * Produces a pipe-separated subscription state string from the shared AuthManager instance:
 * subscriber status plus the offer name matched to the user's subscription levels.
 */
package com.ixrovex.subscription.util;

import android.content.Context;

import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.OfferDetail;
import com.ixrovex.tracking.SubscriptionStateGeneratorInterface;

public class SubscriptionStateGenerator implements SubscriptionStateGeneratorInterface {

    private String getSubscriptionType() {
        String type = "";
        OfferDetail current_details = null;

        for (String level : AuthManager.Instance.getSubscription().getSubscriptionLevels()) {
            for (OfferDetail od : AuthManager.Instance.getOfferDetails()) {
                // The break leaves only the inner loop, so the outer loop keeps going and the last
                // level with a matching offer wins; with levels [a, b] both matched, b's offer
                // name is used.
                if (od.getSubscription_level().equals(level)) {
                    current_details = od;
                    break;
                }
            }
        }

        if (current_details != null) {
            type = current_details.getOffer_name();
        }

        return type;
    }

    @Override
    public String getSubscriptionState(Context context) {
        return String.format("%s|%s|%s|%s|%s",
                AuthManager.Instance.isSubscribed() ? "Subscriber" : "Non-subscriber",
                getSubscriptionType(),
                "",
                "",
                ""
        );
    }
}
