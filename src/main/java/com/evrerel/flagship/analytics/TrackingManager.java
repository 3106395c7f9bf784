package com.evrerel.flagship.analytics;

import android.app.Activity;

/**
 * One analytics back end: takes actions and states (page views) with their measurement variables, and can pause and
 * resume its collection with the app.
 */
public interface TrackingManager {
    void trackAction(String action, MeasurementMap measurementMap);

    void trackState(String state, MeasurementMap measurementMap);

    void pauseCollection();

    void resumeCollection(Activity activity);
}
