// Stand-in for the Play services analytics entry point (Play services can't be had here): it hands out trackers
// that keep their hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** A tracker of the property with this tracking id (part A's caller names the id itself). */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
