/*
 * Static helpers that start Crashlytics through Fabric only if Fabric is not already initialized,
 * and tag crash reports with the current user.
 */
package com.evrerel.sdk.crashwrapper;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public final class CrashWrapper {

    public static void initAndStartSession(Context context) {
        if (!Fabric.isInitialized()) {
            Fabric.with(context, new Crashlytics());
        }
    }

    public static void setUserIdentifier(String userId) {
        // The id gets a prefix, so "42" is sent as "User: 42".
        Crashlytics.setUserIdentifier("User: " + userId);
    }
}
