/*
 * Shared entry point that forwards tracking calls to Meldelio.evaluateEvent, passing itself, the
 * method's name and the call's arguments as an array.
 */
package com.meldelio.tracking;

import com.meldelio.Meldelio;

import org.json.JSONObject;

public class MeldelioDataLayer {
    public static MeldelioDataLayer getInstance() {
        return SingletonHolder.instance;
    }

    public void trackEvent(String action, JSONObject properties) {
        Meldelio.evaluateEvent(this, "trackEvent", new Object[]{action, properties});
    }

    public void trackPageView(String screenName, JSONObject properties) {
        Meldelio.evaluateEvent(this, "trackPageView", new Object[]{screenName, properties});
    }

    /**
     * The holder defers creating the instance until getInstance first runs, and class
     * initialization creates it once.
     */
    private static class SingletonHolder {
        public static final MeldelioDataLayer instance = new MeldelioDataLayer();
    }
}
