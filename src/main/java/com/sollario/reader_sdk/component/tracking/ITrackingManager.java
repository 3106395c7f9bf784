/*
 * Declares on/off switches for tracking, activity lifecycle hooks that report the activity in
 * front, session params, and per-action and per-event tracking calls, each answering a boolean;
 * shouldTrackEvent takes the same name and params as trackEvent.
 */
package com.sollario.reader_sdk.component.tracking;

import android.app.Activity;

import com.sollario.reader_sdk.component.action.Action;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the reader's actions and events to the app's analytics.
 */
public interface ITrackingManager {
    boolean enableTracking();

    boolean disableTracking();

    Activity getCurrentActivity();

    void onNewIntent(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void setSessionParams(Map<String, Object> params);

    boolean shouldTrackEvent(String eventName, HashMap<String, Object> params);

    boolean trackAction(Action action);

    boolean trackEvent(String eventName, HashMap<String, Object> params);
}
