package com.main.paywall.model;

/**
 * Where the user's subscription was bought, as stored beside the entitlement level.
 */
public enum SubscriptionSourceType {
    UNKNOWN("unknown"),
    PLAY_STORE("play_store"),
    PRINT_DIGITAL("print_digital");

    private final String source;

    SubscriptionSourceType(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
