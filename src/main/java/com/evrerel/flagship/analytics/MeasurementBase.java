package com.evrerel.flagship.analytics;

/**
 * The app's measurement (analytics) front: what WapoAnalyticsSDK.Analytics hands out. sTranslator names the measurement
 * variables (Props, Evars) for the analytics back end in use, and must be set before their getVariable is called.
 */
public abstract class MeasurementBase {
    public static Translator sTranslator;

    public interface Translator {
        String getPropName(Props prop);

        String getEvarName(Evars evar);
    }

    public abstract void trackOpenNotification(String notificationId, String contentId, String contentType,
                                               String contentSource, String trackingUrl, String surfaceUrl);
}
