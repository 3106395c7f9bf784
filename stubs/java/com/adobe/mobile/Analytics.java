// Stand-in for the analytics SDK's tracking calls (the SDK can't be had here): it keeps the last tracked state and
// action with their context data in memory and writes them to android.util.Log; nothing is sent anywhere.
package com.adobe.mobile;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Analytics {
    private static String lastState;
    private static String lastAction;
    private static Map<String, Object> lastData = new HashMap<>();

    private Analytics() {
    }

    public static synchronized void trackState(String state, Map<String, Object> contextData) {
        lastState = state;
        lastData = contextData == null ? new HashMap<String, Object>() : new HashMap<>(contextData);
        Log.d("Analytics", "state " + state + " " + lastData);
    }

    public static synchronized void trackAction(String action, Map<String, Object> contextData) {
        lastAction = action;
        lastData = contextData == null ? new HashMap<String, Object>() : new HashMap<>(contextData);
        Log.d("Analytics", "action " + action + " " + lastData);
    }

    public static void processReferrer(Context context, Intent intent) {
        Log.d("Analytics", "referrer " + (intent == null ? null : intent.getStringExtra("referrer")));
    }

    public static synchronized String getLastState() {
        return lastState;
    }

    public static synchronized String getLastAction() {
        return lastAction;
    }
}
