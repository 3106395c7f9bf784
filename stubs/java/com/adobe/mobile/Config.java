// Stand-in for the analytics SDK's configuration entry point (the SDK can't be had here): it keeps the context and
// the debug flag and counts the lifecycle calls; nothing is sent anywhere.
package com.adobe.mobile;

import android.content.Context;
import android.util.Log;

public final class Config {
    private static Context context;
    private static boolean debugLogging;
    private static int lifecycleCalls;

    private Config() {
    }

    public static void setContext(Context context) {
        Config.context = context == null ? null : context.getApplicationContext();
    }

    public static void setDebugLogging(boolean debugLogging) {
        Config.debugLogging = debugLogging;
    }

    public static synchronized void collectLifecycleData() {
        lifecycleCalls++;
        if (debugLogging) {
            Log.d("Config", "lifecycle " + lifecycleCalls);
        }
    }

    public static synchronized void pauseCollectingLifecycleData() {
    }
}
