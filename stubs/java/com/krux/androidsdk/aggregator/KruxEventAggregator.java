// Stand-in for the audience SDK (the SDK and its service can't be had here): it keeps the config id and the tracked
// page views; the segment callback gets an empty segment list.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class KruxEventAggregator {
    private static String configId;
    private static final List<String> pageViews = new ArrayList<>();

    private KruxEventAggregator() {
    }

    public static void initialize(Context context, String configId, KruxSegments segments, boolean loadJs) {
        KruxEventAggregator.configId = configId;
        if (segments != null) {
            segments.getSegments("");
        }
    }

    public static synchronized void trackPageView(String pageName, Bundle pixelParams, Bundle customParams) {
        pageViews.add(pageName);
    }
}
