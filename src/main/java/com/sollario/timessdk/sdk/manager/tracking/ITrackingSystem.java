/*
 * Each event arrives with an activity and its params. Session params are set apart from events,
 * and the lifecycle calls keep the system told of the current activity.
 */
package com.sollario.timessdk.sdk.manager.tracking;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics system that events are sent to.
 */
public interface ITrackingSystem {
    void trackEvent(Activity activity, String eventName, HashMap<String, Object> params);

    void setSessionParams(Map<String, Object> params);

    void updateActivity(Activity activity);

    void onNewIntent(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);
}
