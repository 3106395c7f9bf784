package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity

/**
 * One analytics system that events are sent to.
 */
interface ITrackingSystem {
    fun trackEvent(activity: Activity?, eventName: String, params: HashMap<String, Any>?)
    fun setSessionParams(params: Map<String?, Any?>?)
    fun updateActivity(activity: Activity)
    fun onNewIntent(activity: Activity)
    fun onPause(activity: Activity)
    fun onResume(activity: Activity)
}
