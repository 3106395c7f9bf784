/*
 * Fluent builder: each with call returns a builder so the calls chain, and keys and helper may be
 * null. buildTrackingSystem may return null.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.content.Context
import com.sollario.configlib.model.TrackingSystemConfig

/**
 * Builds one tracking system from its config entry.
 */
interface ITrackingSystemBuilder {
    fun withContext(context: Context): ITrackingSystemBuilder
    fun withConfig(trackingSystemConfig: TrackingSystemConfig): ITrackingSystemBuilder
    fun withKeys(keys: HashMap<String, String>?): ITrackingSystemBuilder
    fun withTrackingHelper(trackingHelper: ITrackingHelper?): ITrackingSystemBuilder
    fun buildTrackingSystem(): ITrackingSystem?
}
