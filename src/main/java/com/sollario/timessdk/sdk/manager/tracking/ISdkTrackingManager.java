/*
 * The builder map and tracking helper made here are the types that ITrackingSystemBuilder takes.
 * onNewIntent, onPause, onResume and setSessionParams mirror the calls an ITrackingSystem
 * receives, so the manager sits between the SDK's events and each system.
 */
package com.sollario.timessdk.sdk.manager.tracking;

import android.app.Activity;

import com.sollario.configlib.model.TrackingSystemConfig;
import com.sollario.configlib.model.TrackingSystemConfigs;
import com.sollario.reader_sdk.component.action.Action;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's tracking: trackers built from the config's tracking systems, fed with the reader's
 * actions and the SDK's own events.
 */
public interface ISdkTrackingManager {
    boolean setup(HashMap<String, String> keys, TrackingSystemConfigs trackingSystemConfigs);

    boolean enableTracking();

    boolean disableTracking();

    boolean trackEvent(String eventName, HashMap<String, Object> params);

    boolean trackAction(Action action);

    /**
     * Takes the same name and params as trackEvent, so it can be asked before an event is sent.
     */
    boolean shouldTrackEvent(String eventName, HashMap<String, Object> params);

    HashMap<String, String> createDefaultParams(TrackingSystemConfig trackingSystemConfig);

    Activity getCurrentActivity();

    HashMap<String, ITrackingSystemBuilder> makeTrackingBuilders();

    ITrackingHelper makeTrackingHelper();

    void onNewIntent(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void setSessionParams(Map<String, Object> params);
}
