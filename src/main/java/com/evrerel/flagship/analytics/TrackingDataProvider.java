package com.evrerel.flagship.analytics;

/** The reader's state that the measurements report: counts, account, subscription, device and mode. */
public interface TrackingDataProvider {

    int getCurrentArticleCount();

    int getCurrentArticleCountForRule1();

    int getCurrentArticleCountForRule2();

    String getLoggedInUserId();

    String getProductId();

    String getProductPrice();

    String getSignInWith();

    String getSubscriptionProvider();

    String getUUID();

    String getZipCode();

    String getaccessLevel();

    boolean isNightMode();

    boolean isPortrait();

    boolean isPremiumUser();

    boolean isWpUserLoggedIn();
}
