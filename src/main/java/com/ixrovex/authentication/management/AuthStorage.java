/*
 * Loads prefixed integer preferences into an in-memory map when constructed, then serves reads and
 * writes from that map until write() copies every entry back under the prefix. Changes made with
 * putInt stay in memory only until write() runs. All three accessors lock on the same object, so
 * concurrent calls see one consistent map.
 */
package com.ixrovex.authentication.management;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The account's small persistent values (counters and flags), kept in memory and written to the app's secure
 * preferences on write().
 */
public class AuthStorage {
    private static final String PREFS = "secure_preferences";
    private static final String PREFIX = "auth_";
    private final Map<String, Integer> ints = new HashMap<>();

    AuthStorage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Only Integer values under the prefix are loaded, so a stored "auth_count" of 3
            // becomes key "count"; a prefixed string or long is skipped.
            if (entry.getKey().startsWith(PREFIX) && entry.getValue() instanceof Integer) {
                ints.put(entry.getKey().substring(PREFIX.length()), (Integer) entry.getValue());
            }
        }
    }

    public synchronized void putInt(String key, int value) {
        ints.put(key, value);
    }

    public synchronized int getInt(String key, int defaultValue) {
        Integer value = ints.get(key);
        return value == null ? defaultValue : value;
    }

    public synchronized void write(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Integer> entry : ints.entrySet()) {
            editor.putInt(PREFIX + entry.getKey(), entry.getValue());
        }
        // apply() updates the shared preferences at once but saves to disk in the background, so
        // write() returns before the file is written.
        editor.apply();
    }
}
