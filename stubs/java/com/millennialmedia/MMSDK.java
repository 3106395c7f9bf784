// Stand-in for an ad SDK's initialisation (the SDK and its ad service can't be had here): it records that it was
// initialised; no ad is ever requested.
package com.millennialmedia;

import android.content.Context;

public final class MMSDK {
    private static boolean initialized;

    private MMSDK() {
    }

    public static void initialize(Context context) throws MMException {
        if (context == null) {
            throw new MMException("no context");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
