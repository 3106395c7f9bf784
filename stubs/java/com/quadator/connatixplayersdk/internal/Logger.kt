// Stand-in for the video player SDK's pieces missing beside its internals (the SDK itself can't be had here). Writes the SDK's log lines to android.util.Log.
package com.quadator.connatixplayersdk.internal

import android.util.Log

internal object Logger {
    fun log(level: LogLevel, tag: String, message: String) {
        when (level) {
            LogLevel.DEBUG -> Log.d(tag, message)
            LogLevel.ERROR -> Log.e(tag, message)
        }
    }
}
