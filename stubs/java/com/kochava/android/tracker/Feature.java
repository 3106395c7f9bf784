// Stand-in for the attribution SDK's tracker (the SDK and its service can't be had here): it keeps the events and
// identity links in memory; nothing is sent.
package com.kochava.android.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Feature {
    private static boolean debug;
    private final Map<String, Object> params;
    private final List<String> events = new ArrayList<>();
    private final Map<String, String> identity = new HashMap<>();

    public Feature(Context context, HashMap<String, Object> params) {
        this.params = new HashMap<>(params);
    }

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public synchronized void event(String name, String data) {
        events.add(name + ":" + data);
    }

    public synchronized void linkIdentity(Map<String, String> data) {
        identity.putAll(data);
    }
}
