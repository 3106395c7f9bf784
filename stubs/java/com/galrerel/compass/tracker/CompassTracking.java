// Stand-in for the page-analytics SDK's tracker (its service can't be had here). It keeps the state the app hands it
// (account, consent, site user id, user type, landing page, current page and screen, conversions) and logs each call;
// nothing is sent anywhere. getInstance() before initialize() throws, as the callers expect.
package com.galrerel.compass.tracker;

import android.content.Context;
import android.util.Log;

import com.galrerel.compass.core.model.compass.UserType;

import java.util.ArrayList;
import java.util.List;

public final class CompassTracking {
    private static final String TAG = "CompassTracking";
    private static CompassTracking instance;

    private final Context context;
    private final String accountId;
    private final int pageViewInterval;
    private Boolean userConsent;
    private String siteUserId;
    private UserType userType = UserType.Anonymous;
    private String landingPage;
    private String currentPage;
    private String currentScreen;
    private boolean tracking;
    private final List<String> conversions = new ArrayList<>();

    private CompassTracking(Context context, String accountId, int pageViewInterval) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.accountId = accountId;
        this.pageViewInterval = pageViewInterval;
    }

    public static synchronized void initialize(Context context, String accountId, int pageViewInterval) {
        if (context == null || accountId == null || accountId.isEmpty()) {
            throw new IllegalArgumentException("context and account id are required");
        }
        if (instance == null) {
            instance = new CompassTracking(context, accountId, pageViewInterval);
            Log.d(TAG, "initialized for account " + accountId);
        }
    }

    public static synchronized CompassTracking getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CompassTracking.initialize must be called first");
        }
        return instance;
    }

    public synchronized void setUserConsent(boolean consent) {
        userConsent = consent;
        if (!consent) {
            tracking = false;
        }
    }

    public synchronized void setSiteUserId(String siteUserId) {
        this.siteUserId = siteUserId;
    }

    public synchronized void setUserType(UserType userType) {
        this.userType = userType;
    }

    public synchronized void setLandingPage(String landingPage) {
        this.landingPage = landingPage;
    }

    public synchronized void trackNewPage(String url) {
        if (Boolean.FALSE.equals(userConsent)) {
            return;
        }
        currentPage = url;
        if (landingPage == null) {
            landingPage = url;
        }
        tracking = true;
        Log.d(TAG, "page " + url + " (" + userType + ")");
    }

    public synchronized void trackScreen(String screen) {
        if (Boolean.FALSE.equals(userConsent)) {
            return;
        }
        currentScreen = screen;
        tracking = true;
        Log.d(TAG, "screen " + screen + " (" + userType + ")");
    }

    public synchronized void trackConversion(String conversion) {
        if (Boolean.FALSE.equals(userConsent)) {
            return;
        }
        conversions.add(conversion);
        Log.d(TAG, "conversion " + conversion);
    }

    public synchronized void stopTracking() {
        tracking = false;
        currentPage = null;
        currentScreen = null;
    }
}
