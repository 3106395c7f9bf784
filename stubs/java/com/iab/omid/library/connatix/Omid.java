// Stand-in for the viewability measurement SDK bundled with the video player SDK (it can't be had here): sessions are
// kept and checked locally, nothing is measured or sent.
package com.iab.omid.library.connatix;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static synchronized boolean isActive() {
        return active;
    }

    public static synchronized void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }
}
