package com.main.paywall.database.model;

/**
 * The signed-in user as the paywall keeps it.
 */
public class User {
    private String userId;
    private String uuid;
    private String uuid2;
    private String displayName;
    private String accessLevel;
    private long accessExpiry;
    private String singedInThrough;
    private String subscriptionProvider;
    private String extra1;
    private boolean linked;

    public User(String userId, String uuid, String uuid2, String displayName, String accessLevel, long accessExpiry,
                String singedInThrough, String subscriptionProvider, String extra1, boolean linked) {
        this.userId = userId;
        this.uuid = uuid;
        this.uuid2 = uuid2;
        this.displayName = displayName;
        this.accessLevel = accessLevel;
        this.accessExpiry = accessExpiry;
        this.singedInThrough = singedInThrough;
        this.subscriptionProvider = subscriptionProvider;
        this.extra1 = extra1;
        this.linked = linked;
    }

    /** The user's id at the account API: the email the user signs in with. */
    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUuid2() {
        return uuid2;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** "all_access" for a subscriber, "registered" otherwise. */
    public String getAccessLevel() {
        return accessLevel;
    }

    /** When the access ends, in epoch milliseconds; 0 when it doesn't. */
    public long getAccessExpiry() {
        return accessExpiry;
    }

    /** The sign-in path: EMAIL, GOOGLE, FACEBOOK, AUTH0_WEBVIEW, ... */
    public String getSingedInThrough() {
        return singedInThrough;
    }

    public String getSubscriptionProvider() {
        return subscriptionProvider;
    }

    public String getExtra1() {
        return extra1;
    }

    /** Whether the device's store subscription has been linked to this account. */
    public boolean isLinked() {
        return linked;
    }

}
