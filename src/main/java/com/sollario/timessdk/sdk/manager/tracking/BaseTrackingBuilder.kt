/*
 * Fluent base builder for tracking systems: each with method stores its argument and returns this,
 * so the calls chain in any order before a subclass builds the system.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.content.Context

import com.sollario.configlib.model.TrackingSystemConfig

abstract class BaseTrackingBuilder : ITrackingSystemBuilder{
    /**
     * Both are lateinit: reading context or config before withContext or withConfig has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    lateinit var config: TrackingSystemConfig
    open var keys: HashMap<String, String>? = null
    open var mTrackingHelper: ITrackingHelper? = null

    override fun withContext(context: Context): ITrackingSystemBuilder {
        this.context=context
        return this
    }

    override fun withConfig(trackingSystemConfig: TrackingSystemConfig): ITrackingSystemBuilder {
        this.config=trackingSystemConfig
        return this
    }
    override fun withKeys(keys: HashMap<String, String>?): ITrackingSystemBuilder {
        this.keys = keys
        return this
    }

    override fun withTrackingHelper(trackingHelper: ITrackingHelper?): ITrackingSystemBuilder {
        this.mTrackingHelper = trackingHelper
        return this
    }

}
