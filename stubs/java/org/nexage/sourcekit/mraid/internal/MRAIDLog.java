// Stand-in for the MRAID ad view library's log (see MRAIDView).
package org.nexage.sourcekit.mraid.internal;

import android.util.Log;

/**
 * This stub offers only i, while the library's log also has d, v, w and e.
 */
public final class MRAIDLog {
    public enum LOG_LEVEL {verbose, debug, info, warning, error, none}

    private static LOG_LEVEL level = LOG_LEVEL.error;

    private MRAIDLog() {
    }

    public static void setLoggingLevel(LOG_LEVEL newLevel) {
        level = newLevel;
    }

    public static LOG_LEVEL getLoggingLevel() {
        return level;
    }

    public static void i(String tag, String message) {
        if (level.ordinal() <= LOG_LEVEL.info.ordinal()) {
            Log.i(tag, message);
        }
    }
}
