package com.sollario.timessdk.sdk.manager.tracking

/**
 * Names to look an event up under when the config has no template for its own name.
 */
interface ITrackingHelper {
    fun translateEventNameToAlternative(eventName: String): List<String>?
}
