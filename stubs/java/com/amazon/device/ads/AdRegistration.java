// Stand-in for the A9 ads SDK's registration (the SDK and its bid service can't be had here): it keeps the app key
// and flags; no bid request is ever made.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static String appKey;
    private static boolean logging;
    private static boolean testing;
    private static boolean geoLocation;

    private AdRegistration() {
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        AdRegistration.appKey = appKey;
        return new AdRegistration();
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void useGeoLocation(boolean use) {
        geoLocation = use;
    }
}
