// Stand-in for the 3.x audience-measurement SDK's static API (the SDK and its collector can't be had here): it keeps
// the settings and whether the app is in the foreground; nothing is sent.
package com.comscore.analytics;

import android.content.Context;

public final class comScore {
    private static Context appContext;
    private static String customerC2;
    private static String publisherSecret;
    private static boolean started;
    private static int foreground;

    private comScore() {
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static void start() {
        started = true;
    }

    public static synchronized void onEnterForeground() {
        foreground++;
    }

    public static synchronized void onExitForeground() {
        foreground = Math.max(0, foreground - 1);
    }

    public static synchronized boolean isInForeground() {
        return foreground > 0;
    }
}
