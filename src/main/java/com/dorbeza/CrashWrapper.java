package com.dorbeza;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The app's crash reporting: crash reports carry the device's id.
 */
public final class CrashWrapper {

    private CrashWrapper() {
    }

    public static void setUserIdentifier(String userId) {
        FirebaseCrashlytics.getInstance().setCustomKey("user", "User: " + userId);
    }
}
