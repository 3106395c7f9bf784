package com.evrerel.adsinf.util;

/** The ads module's logging: the live modules' log switch and output. */
public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        com.lorvalor.android.androidlive.util.LogUtil.d(tag, msg);
    }
}
