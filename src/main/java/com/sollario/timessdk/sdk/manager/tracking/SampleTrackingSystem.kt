/*
 * Tracking system that records an event only by writing a warning-level log line with the event
 * name.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity
import android.util.Log

class SampleTrackingSystem(builder: SampleTrackingBuilder) :
	BaseTrackingSystem<SampleTrackingBuilder>(builder)  {

	private val builder: SampleTrackingBuilder = builder

	override fun trackEvent(
		activity: Activity?,
		eventName: String,
		params: HashMap<String, Any>?
	) {
		// Only the parameter keys are logged, not their values; with null params the interpolation
		// prints null.
		Log.w("Jordan","SampleTracked: ${eventName} - ${params?.keys.toString()}")
	}

	override fun setSessionParams(params: Map<String?, Any?>?) {
		TODO("Not yet implemented")
	}

	override fun updateActivity(activity: Activity) {
		TODO("Not yet implemented")
	}

	override fun onNewIntent(activity: Activity) {
		TODO("Not yet implemented")
	}

}
