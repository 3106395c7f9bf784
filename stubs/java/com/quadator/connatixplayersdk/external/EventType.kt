// Stand-in for the video player SDK's pieces missing beside its internals (the SDK itself can't be had here). Player events reported to the app, by the name the page's player sends.
package com.quadator.connatixplayersdk.external

enum class EventType(val value: String) {
    VIDEO_STARTED("videoStarted")
}
