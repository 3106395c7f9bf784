// Stand-in for the video player SDK's pieces missing beside its internals (the SDK itself can't be had here).
package com.quadator.connatixplayersdk.internal

internal enum class LogLevel {
    DEBUG, ERROR
}
