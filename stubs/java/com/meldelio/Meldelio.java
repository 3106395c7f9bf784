// Stand-in for the data-layer SDK's entry point (the SDK and its rules service can't be had here). The instrumented
// code calls evaluateEvent at each tracked method; after bootstrap this stand-in records the call (target class,
// method, argument count) in a bounded in-memory log and writes it to android.util.Log. Before bootstrap, calls are
// ignored.
package com.meldelio;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

public final class Meldelio {
    private static final String TAG = "Meldelio";
    private static final int MAX_EVENTS = 200;
    private static final Deque<String> events = new ArrayDeque<>();
    private static String clientId;
    private static String appId;
    private static boolean debug;

    private Meldelio() {
    }

    public static synchronized void bootstrap(Context context, String clientId, String appId, boolean debug) {
        Meldelio.clientId = clientId;
        Meldelio.appId = appId;
        Meldelio.debug = debug;
    }

    public static void evaluateEvent(Object target, String method, Object[] args) {
        record(target != null ? target.getClass().getName() : null, method, args);
    }

    public static void evaluateEvent(Object target, String className, String method, Object[] args) {
        record(target != null ? target.getClass().getName() : className, method, args);
    }

    private static synchronized void record(String className, String method, Object[] args) {
        if (appId == null) {
            return;
        }
        String event = className + "#" + method + "(" + (args == null ? 0 : args.length) + ")";
        if (events.size() == MAX_EVENTS) {
            events.removeFirst();
        }
        events.addLast(event);
        if (debug) {
            Log.d(TAG, appId + ": " + event);
        }
    }
}
