/*
 * Bridges the TrackingManager interface to Meldelio. Action and state names are translated, the
 * measurement map's two maps are flattened into one JSON object of string values, and the result
 * goes to the shared MeldelioDataLayer as an event or a page view.
 */
package com.meldelio.tracking;

import android.app.Activity;
import android.content.Context;

import com.evrerel.flagship.analytics.MeasurementMap;
import com.evrerel.flagship.analytics.TrackingManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MeldelioTrackingManager implements TrackingManager {
    protected static final int MAX_EVENT_NAME_LENGTH = 40;
    /**
     * Every manager instance reports through this one shared data layer.
     */
    private MeldelioDataLayer meldelioAnalytics = MeldelioDataLayer.getInstance();

    public MeldelioTrackingManager(Context context) {
    }

    /**
     * Nothing is sent when the action is null or translates to an empty name; measurementMap and
     * both its maps are read unchecked, so they must be non-null.
     */
    public void trackAction(String action, MeasurementMap measurementMap) {
        if (action != null) {
            String actionName = MeldelioTranslator.process(action);
            if (actionName.length() != 0) {
                try {
                    JSONObject properties = new JSONObject();
                    // pMap entries are added first, so an eMap entry with the same key replaces
                    // them: pMap {a=1} and eMap {a=2} give {"a":"2"}.
                    for (String key : measurementMap.pMap.keySet()) {
                        if (key != null && key.length() != 0) {
                            // Values are sent as their toString text; null or empty keys and null
                            // or empty values are dropped rather than sent as blanks.
                            String value = measurementMap.pMap.get(key) != null ? measurementMap.pMap.get(key).toString() : null;
                            if (value != null && value.length() != 0) {
                                properties.put(key, value);
                            }
                        }
                    }
                    for (String key : measurementMap.eMap.keySet()) {
                        if (key != null && key.length() != 0) {
                            String value = measurementMap.eMap.get(key) != null ? measurementMap.eMap.get(key).toString() : null;
                            if (value != null && value.length() != 0) {
                                properties.put(key, value);
                            }
                        }
                    }
                    this.meldelioAnalytics.trackEvent(actionName, properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Filters and merges exactly like trackAction, but reports the translated state name as a page
     * view instead of an event.
     */
    public void trackState(String state, MeasurementMap measurementMap) {
        if (state != null) {
            String stateName = MeldelioTranslator.process(state);
            if (stateName.length() != 0) {
                try {
                    JSONObject properties = new JSONObject();
                    for (String key : measurementMap.pMap.keySet()) {
                        if (key != null && key.length() != 0) {
                            String value = measurementMap.pMap.get(key) != null ? measurementMap.pMap.get(key).toString() : null;
                            if (value != null && value.length() != 0) {
                                properties.put(key, value);
                            }
                        }
                    }
                    for (String key : measurementMap.eMap.keySet()) {
                        if (key != null && key.length() != 0) {
                            String value = measurementMap.eMap.get(key) != null ? measurementMap.eMap.get(key).toString() : null;
                            if (value != null && value.length() != 0) {
                                properties.put(key, value);
                            }
                        }
                    }
                    this.meldelioAnalytics.trackPageView(stateName, properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void pauseCollection() {
    }

    public void resumeCollection(Activity activity) {
    }
}
