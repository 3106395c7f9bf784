package com.ixrovex.authentication.subscription.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscriber's subscription from the subscription service (Gson model): its levels and when it ends (epoch
 * milliseconds).
 */
public class Subscription {
    private List<String> subscriptionLevels;
    private long expirationDate;
    private String ssorId;

    public List<String> getSubscriptionLevels() {
        return subscriptionLevels == null ? new ArrayList<String>() : subscriptionLevels;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public String getSsorId() {
        return ssorId;
    }
}
