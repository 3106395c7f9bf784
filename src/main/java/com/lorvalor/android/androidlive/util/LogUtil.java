/*
 * Forwards verbose, debug, info, warning and error messages to android.util.Log only while the
 * static DEBUG flag is true; each call reads the flag when it runs, so changing it affects later
 * calls at once.
 */
package com.lorvalor.android.androidlive.util;

import android.util.Log;

public class LogUtil {
    /**
     * Public and mutable, so any code can set it false to silence every wrapper here.
     */
    public static boolean DEBUG = true;

    private static boolean isLoggable() {
        return DEBUG;
    }

    public static void v(String tag, String msg) {
        if (isLoggable()) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isLoggable()) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isLoggable()) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isLoggable()) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isLoggable()) Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (isLoggable()) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLoggable()) Log.e(tag, msg, tr);
    }
}
