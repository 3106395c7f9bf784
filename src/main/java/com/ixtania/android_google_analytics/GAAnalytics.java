/*
 * Holds Google Analytics settings and one lazily created Tracker in static fields shared across
 * the process. init must run first. It creates the GoogleAnalytics object and the single
 * GAAnalytics instance only once, but it sets the tracking ID, site code and type on every call.
 * getInstance returns null until init has run. getDefaultTracker builds the Tracker from the
 * tracking ID on its first call and returns that same Tracker afterwards.
 */
package com.ixtania.android_google_analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GAAnalytics {

    /**
     * The shared instance of {@link com.google.android.gms.analytics.GoogleAnalytics}.
     */
    private static GoogleAnalytics sAnalytics;

    /**
     * The shared instance of {@link com.google.android.gms.analytics.Tracker}.
     */
    private static Tracker sTracker;

    /**
     * This instance
     */
    private static GAAnalytics gaAnalytics;

    private static String GA_TRACKING_ID;
    public static String GA_SITE_CD;

    public static String GA_TYPE;

    public static GAAnalytics getInstance() {
        return gaAnalytics;
    }

    /**
     * Initialize a new GAAnalytics instance backed by a GoogleAnalytics.
     */
    public static GAAnalytics init(Context context, String GATrackingID, String GASiteCode, String type) {
        if (sAnalytics == null) {
            sAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        }
        if (gaAnalytics == null) {
            gaAnalytics = new GAAnalytics();
        }

        // These are overwritten on every call, unlike the instances above. A later init changes
        // GA_TYPE and GA_SITE_CD for code that reads them afterwards, but it does not change a
        // Tracker that already exists.
        GA_TRACKING_ID = GATrackingID;
        GA_SITE_CD = GASiteCode;
        GA_TYPE = type;

        return gaAnalytics;
    }

    /**
     * Gets the default tracker
     *
     * @return default tracker
     */
    synchronized public Tracker getDefaultTracker() {
        Log.i("GA-INFO", "GA Dynamic tracking id: " + GA_TRACKING_ID);
        Log.i("GA-INFO", "GA Dynamic application name: " + GA_SITE_CD);
        // Throws if init has not run, since sAnalytics is still null. The tracker keeps whatever
        // tracking ID was set on its first call.
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(GA_TRACKING_ID);
        }
        return sTracker;
    }

}
