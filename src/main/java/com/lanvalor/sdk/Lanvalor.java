package com.lanvalor.sdk;

import android.content.Context;

public class Lanvalor {
    private static final String TAG = Lanvalor.class.getSimpleName();
    /**
     * Stays at the demo value until the first successful initialize call.
     */
    private static String appId = "DEMO_APP_ID_PLACEHOLDER";
    /**
     * Defaults to false until the host enables it.
     */
    private static boolean locationPermissionEnabled;

    /* ==============================================*
     *                     Getters
     * ==============================================*/

    public static String getAppId() {
        return appId;
    }

    /**
     * Hard-coded, and also sent to ads as "ymsv" by YMRAIDCommand.
     */
    public static String getVersion() {
        return "4.0.0";
    }

    /* ==============================================*
     *                 Initialization
     * ==============================================*/

    /**
     * Initializes the SDK and readies it for use in ads requests. Stores the app id and starts
     * the initialization service, unless the SDK is already initialized.
     *
     * @param appId   The publisher's Lanvalor account id (string value).
     * @param context The context used to start the initialization service.
     */
    public static void initialize(String appId, Context context) {
        // Only the first call before initialization completes takes effect. Later calls keep the
        // earlier appId and only log a warning.
        if (Initialization.isInitialized()) {
            YMLogger.w(TAG, "SDK is already initialized");
        } else {
            // A demo id is accepted and stored, with only a warning.
            if ("DEMO_APP_ID_PLACEHOLDER".equals(appId)) {
                YMLogger.w(TAG, "Using the demo application ID." +
                        "  Ask your Lanvalor account manager for an appropriate app ID for production.");
            }
            Lanvalor.appId = appId;

            InitializationService.startService(context);
        }
    }

    public static boolean isLocationPermissionEnabled() {
        return locationPermissionEnabled;
    }

    /**
     * Sets whether the sdk is allowed to use location services
     * @param locationPermissionEnabled true to allow location use
     */
    public static void setLocationPermissionEnabled(boolean locationPermissionEnabled) {
        Lanvalor.locationPermissionEnabled = locationPermissionEnabled;
    }
}
