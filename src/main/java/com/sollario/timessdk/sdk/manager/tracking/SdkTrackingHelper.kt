package com.sollario.timessdk.sdk.manager.tracking

/**
 * Alternatives of a dotted event name are its wildcard parents, most specific first:
 * "reader.Navigation.PageBrowser.open" gives "reader.Navigation.PageBrowser.*",
 * "reader.Navigation.*" and "reader.*", so one config template can cover a family of events.
 */
open class SdkTrackingHelper : ITrackingHelper {

    override fun translateEventNameToAlternative(eventName: String): List<String>? {
        val parts = eventName.split(".")
        if (parts.size < 2) {
            return null
        }
        return (parts.size - 1 downTo 1).map { count -> parts.take(count).joinToString(".") + ".*" }
    }
}
