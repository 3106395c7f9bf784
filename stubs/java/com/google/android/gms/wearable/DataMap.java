// Stand-in for the wearable data layer's map of values (the wearable is a stand-in).
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

/**
 * A long stored by putLong can't be read back here, since this stub has no getLong; the wearable
 * DataMap has one.
 */
public class DataMap {
    private final Map<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public Asset getAsset(String key) {
        Object value = values.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }
}
