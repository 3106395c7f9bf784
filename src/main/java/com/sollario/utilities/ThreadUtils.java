package com.sollario.utilities;

import android.os.Looper;

/**
 * Thread checks.
 */
public class ThreadUtils {

    /**
     * True when called on the main (UI) thread.
     */
    public static boolean checkForUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
