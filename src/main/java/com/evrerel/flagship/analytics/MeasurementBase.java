/*
 * Declares the tracking calls for notifications, galleries, page views and section scrolling that
 * a concrete analytics back end implements, plus one static translator shared by every subclass.
 * Callers get a subclass and pass in content fields they have already collected; every method here
 * is abstract, so no work happens in this class.
 */
package com.evrerel.flagship.analytics;

/**
 * The app's measurement (analytics) front: what WapoAnalyticsSDK.Analytics hands out. sTranslator names the measurement
 * variables (Props, Evars) for the analytics back end in use, and must be set before their getVariable is called.
 */
public abstract class MeasurementBase {
    /**
     * Static and shared across all subclasses and threads; it stays null until something assigns
     * it.
     */
    public static Translator sTranslator;

    /**
     * Lets each back end supply its own names for the same Props and Evars values, so the variable
     * keys stay independent of any one back end.
     */
    public interface Translator {
        String getPropName(Props prop);

        String getEvarName(Evars evar);
    }

    public abstract void trackOpenNotification(String notificationId, String contentId, String contentType,
                                               String contentSource, String trackingUrl, String surfaceUrl);

    public abstract void trackGalleryLoaded(String title, String contentId, String url, int photoCount, int position,
                                            String section, int numberOfChars, String keywords, String contentSource,
                                            String contentType, String sourceId, String printId, String author);

    /**
     * Unlike trackGalleryLoaded, numberOfChars is a long here, and this call also takes a caption,
     * a directory and a pageName.
     */
    public abstract void trackGalleryChange(String photoTitle, String contentId, String photoUrl, int photoCount,
                                            int position, String section, String author, String caption,
                                            String directory, long numberOfChars, String keywords,
                                            String contentSource, String contentType, String sourceId,
                                            String printId, String pageName);

    public abstract void trackSavedPageView(String navigation);

    public abstract void trackAlertsPageView();

    public abstract void trackMenuPageView(String navigation);

    public abstract void trackSearchResultsView(String query);

    public abstract void trackSectionFrontView(String section, String navigation, String adUnitPath, String display);

    public abstract void trackSectionStartedScrolling(String section);
}
