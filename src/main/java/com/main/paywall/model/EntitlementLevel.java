package com.main.paywall.model;

/**
 * Where the user's access comes from, as the settings screen names it.
 */
public enum EntitlementLevel {
    UNKNOWN_ENTITLEMENT_LEVEL("Unknown"),
    PLAY_STORE("Google Play subscription");

    private final String description;

    EntitlementLevel(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
