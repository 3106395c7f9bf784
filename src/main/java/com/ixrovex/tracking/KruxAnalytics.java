/*
 * Sends Krux page-view events for app launch and article views through the static
 * KruxEventAggregator, gated by a krux_enabled boolean resource and by API level 18 or higher
 * (JELLY_BEAN_MR2). kruxInit must run before trackPageView, since that method reads the context
 * kruxInit stores in a static field; trackAppLaunch uses its own context argument. Article page
 * names are assembled from the section path, a slug cut from the web URL and a content-type word.
 */
package com.ixrovex.tracking;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.meldelio.Meldelio;
import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;

public final class KruxAnalytics {
    private static final String TAG = KruxAnalytics.class.getSimpleName();

    private static Context mContext;
    private static String _publisherConfigId;
    /**
     * Holds the latest segment string delivered to the listener registered in kruxInit.
     */
    private static String mSegments;

    private static class SingletonHolder {
        private static final KruxAnalytics INSTANCE = new KruxAnalytics();
    }

    private KruxAnalytics() { }

    private String getKruxTypeForContent(int type) {
        Meldelio.evaluateEvent(this, "getKruxTypeForContent", new Object[]{type});
        switch (type) {
            case 0: return "story";
            case 1: return "post";
            case 2: return "column";
            case 4: return "photogallery";
            case 5: return "photo";
        }
        // Type 3 and any value outside the listed cases give an empty type.
        return "";
    }

    public static KruxAnalytics getSingleInstance() {
        Meldelio.evaluateEvent(null, "com.ixrovex.tracking.KruxAnalytics", "getSingleInstance", null);
        return SingletonHolder.INSTANCE;
    }

    private String getSlugFromUrl(String url) {
        Meldelio.evaluateEvent(this, "getSlugFromUrl", new Object[]{url});
        String slug = "";
        try {
            // Takes the text between the last slash and the last hyphen: "/news/big-game-recap-42"
            // gives "big-game-recap". No hyphen, or a hyphen only before the last slash, makes the
            // begin index exceed the end, and the caught exception leaves the slug empty.
            slug = url == null ? "" : url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("-"));
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            // do nothing
        }
        return slug;
    }

    /*
    * To track Krux Init.
    */
    public void kruxInit(Context ctx, String config_id) {
        Meldelio.evaluateEvent(this, "kruxInit", new Object[]{ctx, config_id});
        KruxAnalytics.mContext = ctx;
        _publisherConfigId = config_id;

        // Segment listener
        KruxSegments kruxSegments = new KruxSegments() {
            @Override
            public void getSegments(String segmentsStr) {
                Meldelio.evaluateEvent(this, "getSegments", new Object[]{segmentsStr});
                mSegments = segmentsStr;
            }
        };

        // initialize Krux Event Aggregator
        final boolean loadAndCacheKruxJs = true;
        // The final true asks the aggregator to load and cache its script; the context stored
        // above is the one later page views read resources from.
        KruxEventAggregator.initialize(mContext, _publisherConfigId, kruxSegments, loadAndCacheKruxJs);
    }

    /*
    * To track Krux Application Launch.
    */
    public void trackAppLaunch(Context ctx) {
        Meldelio.evaluateEvent(this, "trackAppLaunch", new Object[]{ctx});
        // Only track if configured
        if(!ctx.getResources().getBoolean(R.bool.krux_enabled)) return;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

            Bundle pixelParamBundle = new Bundle();
            Bundle customParamBundle = new Bundle();

            pixelParamBundle.putString("action", "application_launch");

            KruxEventAggregator.trackPageView("application_launch", pixelParamBundle, customParamBundle);
            Log.i("tester", "trackAppLaunch: " + "application_launch");
        }
    }

    /*
    * To track Krux Page Views.
    */
    public void trackPageView(ContentItem item) {
        Meldelio.evaluateEvent(this, "trackPageView", new Object[]{item});
        // Only track if configured
        if(!mContext.getResources().getBoolean(R.bool.krux_enabled)) return;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

            // A null path becomes a single space so the steps below still yield one section; then
            // "/news/local" drops its leading slash to "news/local" and sections[0] is "news".
            String section_path = item.getSection_path() == null ? " " : item.getSection_path();
            int start_index = section_path.indexOf("/") == 0 ? section_path.indexOf("/") + 1 : 0;
            String section = section_path.substring(start_index);
            String[] sections = section.split("/");
            // For example abbreviation:Android:news:big-game-recap:story. with a trailing period;
            // unknown parts appear as empty fields between the colons.
            String page_name = String.format(
                    "%s:%s:%s:%s:%s.",
                    mContext.getString(R.string.krux_domain_abbreviation),
                    "Android",
                    sections[0],
                    getSlugFromUrl(item.getWeb_url()),
                    getKruxTypeForContent(item.get_type())
            );

            Bundle pixelParamBundle = new Bundle();
            Bundle customParamBundle = new Bundle();

            pixelParamBundle.putString("action", "article_view");

            KruxEventAggregator.trackPageView(page_name, pixelParamBundle, customParamBundle);
            Log.i("tester", "trackPageView: " + page_name);
        }
    }
}
