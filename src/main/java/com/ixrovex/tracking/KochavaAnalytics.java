/*
 * Wraps a single Kochava Feature tracker held by a lazily created singleton. init must run first:
 * it builds the tracker from the app id resource with attribution requested, and each tracking
 * method throws NullPointerException until it has. Event names for registration and in-app
 * purchase come from string resources, and every public method first passes its name and arguments
 * to Meldelio.evaluateEvent.
 */
package com.ixrovex.tracking;

import android.content.Context;

import com.meldelio.Meldelio;
import com.kochava.android.tracker.Feature;

import java.util.HashMap;
import java.util.Map;

public class KochavaAnalytics {
    /**
     * Null until init runs; calling init again replaces it with a new tracker.
     */
    private Feature kTracker;

    public static KochavaAnalytics getSingleInstance() {
        Meldelio.evaluateEvent(null, "com.ixrovex.tracking.KochavaAnalytics", "getSingleInstance", null);
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        /**
         * Created once, when getSingleInstance first touches this holder class.
         */
        private static final KochavaAnalytics INSTANCE = new KochavaAnalytics();
    }

    private KochavaAnalytics() { }

    public void init(Context context) {
        Meldelio.evaluateEvent(this, "init", new Object[]{context});
        //create map to initialise kochava params
        HashMap<String, Object> params = new HashMap<>();
        //add the kochava app id to the params
        params.put("kochava_app_id", context.getResources().getString(R.string.kochava_app_id));
        //enable request attribution
        params.put("request_attribution", true);

        kTracker = new Feature(context, params);
        // Debug output is turned off after the tracker is built; this is a static call on Feature,
        // not on kTracker.
        Feature.enableDebug(false);
    }

    /*
    * To track Kochava's special identity linking.
    */
    public void linkIdentity(Map<String, String> data) {
        Meldelio.evaluateEvent(this, "linkIdentity", new Object[]{data});
        if (kTracker == null){
            throw new NullPointerException(":: kTracker is null inside 'linkIdentity()' - you must init Kochava prior tracking.");
        }

        kTracker.linkIdentity(data);
    }

    /*
    * To track Kochava's special Registration event.
    */
    public void trackRegistrationEvent(Context ctx, String method) {
        Meldelio.evaluateEvent(this, "trackRegistrationEvent", new Object[]{ctx, method});
        if (kTracker == null){
            throw new NullPointerException(":: kTracker is null inside 'trackRegistration()' - you must init Kochava prior tracking.");
        }
        // The method string is passed as the event's data alongside the resource-defined event
        // name.
        kTracker.event(ctx.getResources().getString(R.string.kochava_event_registration), method);
    }

    /*
    * To track purchase event.
    */
    public void trackInAppPurchaseEvent(Context ctx, String item) {
        Meldelio.evaluateEvent(this, "trackInAppPurchaseEvent", new Object[]{ctx, item});
        if (kTracker == null){
            throw new NullPointerException(":: kTracker is null inside 'trackInAppPurchaseEvent()' - you must init Kochava prior tracking.");
        }
        kTracker.event(ctx.getResources().getString(R.string.kochava_event_in_app_purchase), item);
    }
}
