package com.sollario.timessdk.sdk.manager.tracking

/**
 * Builds the sample tracking system, which only logs its events.
 */
class SampleTrackingBuilder : BaseTrackingBuilder() {

    override fun buildTrackingSystem(): ITrackingSystem? {
        return SampleTrackingSystem(this)
    }
}
