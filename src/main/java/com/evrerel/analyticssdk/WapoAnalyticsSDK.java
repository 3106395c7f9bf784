/*
 * Creates the SDK singleton and an Analytics holder in a static initializer that runs on first use
 * of the class. Analytics guards a shared MeasurementBase: getAnalytics throws until sMeasurement
 * is assigned, so callers test isEnabled first.
 */
package com.evrerel.analyticssdk;

import com.evrerel.flagship.analytics.MeasurementBase;

public final class WapoAnalyticsSDK {
    public static WapoAnalyticsSDK instance = null;
    public static Analytics sAnalytics = null;

    // Throws if the SDK singleton has not been created yet
    public static void checkInitialized() {
        if (instance == null) {
            throw new WapoAnalyticsSdkException("SDK has not been initialized.  Call WapoSDK.initialize()");
        }
    }

    public static final class Analytics {
        /**
         * Public and assigned from outside this class; null means analytics is disabled and makes
         * getAnalytics throw.
         */
        public static MeasurementBase sMeasurement;

        public static MeasurementBase getAnalytics() {
            if (sMeasurement == null) {
                throw new WapoAnalyticsSdkException("Illegal call to getAnalytics.  Wrap the call in if (WapoAnalyticsSDK.Analytics.isEnabled()) {}");
            }
            return sMeasurement;
        }

        public static boolean isEnabled() {
            return sMeasurement != null;
        }
    }

    static {
        if (instance != null) {
            throw new WapoAnalyticsSdkException("SDK has already been initialized.");
        }
        instance = new WapoAnalyticsSDK();
        sAnalytics = new Analytics();
    }
}
