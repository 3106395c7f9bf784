/*
 * Passes debug and error messages, with their tag, straight to Android's Log at the matching
 * level.
 */
package com.main.paywall.util;

import android.util.Log;

/**
 * The paywall's log.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
