// Stand-in for the in-read video ad SDK (its ad service can't be had here). The SDK's console log, written to android.util.Log.
package tv.melsadex.logger;

import android.util.Log;

public final class ConsoleLog {
    private ConsoleLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
