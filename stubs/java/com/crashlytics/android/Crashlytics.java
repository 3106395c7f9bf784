// Stand-in for the crash-reporting kit (the SDK and its service can't be had here): a kit object that Fabric.with
// accepts; it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static volatile String userIdentifier;

    /** The user that later reports would name (kept here, nothing is sent). */
    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void logException(Throwable throwable) {
        android.util.Log.w("Crashlytics", throwable);
    }
}
