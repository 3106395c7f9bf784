/*
 * Builds one Volley request queue the first time it is asked for, then hands that same instance to
 * every later caller.
 */
package com.ixrovex.subscription.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.tribune.Volley;

/**
 * The one request queue of the account and subscription calls.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // The application context is used because the queue outlives any one screen, so it holds
        // no reference to an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
