package com.lanvalor.sdk;

import android.os.Bundle;

/**
 * Utility which provides services for classes which can consume settings specified in an application manifest.
 */
public class ManifestUtil {

    /**
     * Parses a Manifest for application-defined meta data.
     *
     * @param metaData A bundle which may contain custom data from the application manifest
     */
    public static void parse(Bundle metaData) {
        // Defaults to false.
        if (metaData.getBoolean("com.lanvalor.sdk.loggingEnabled", false)) {
            // Set SDK log level when logging is enabled.
            YMLogger.setLogLevel(YMLogger.LogLevel.Info);
        }

        // Only an explicit key changes the location setting. When the key is absent, the current
        // value stays.
        if (metaData.containsKey("com.lanvalor.sdk.locationPermissionEnabled")) {
            Lanvalor.setLocationPermissionEnabled(metaData.getBoolean("com.lanvalor.sdk.locationPermissionEnabled", false));
        }
        parseMRAIDFeatures(metaData);
    }

    /**
     * Features default to supported, so only an explicit false removes one. Nothing here adds a
     * feature back.
     */
    private static void parseMRAIDFeature(String featureKey, MRAID.NativeFeature feature, Bundle metaData) {
        boolean isUnsupported = !metaData.getBoolean(featureKey, true);
        if (isUnsupported) {
            MRAID.removeSupportedFeature(feature);
        }
    }

    private static void parseMRAIDFeatures(Bundle metaData) {
        parseMRAIDFeature("com.lanvalor.sdk.supportsSMS", MRAID.NativeFeature.SMS, metaData);
        parseMRAIDFeature("com.lanvalor.sdk.supportsTel", MRAID.NativeFeature.TEL, metaData);
        parseMRAIDFeature("com.lanvalor.sdk.supportsCalendar", MRAID.NativeFeature.CALENDAR, metaData);
        parseMRAIDFeature("com.lanvalor.sdk.supportsStorePicture", MRAID.NativeFeature.STORE_PICTURE, metaData);
    }
}
