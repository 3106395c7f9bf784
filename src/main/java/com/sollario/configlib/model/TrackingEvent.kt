/*
 * Holds an event's key, name, type and string properties, and the annotations fix the JSON key of
 * each one.
 */
package com.sollario.configlib.model

import com.google.gson.annotations.SerializedName

data class TrackingEvent(@SerializedName("configKey") val configKey: String? = null,
                         @SerializedName("eventName") var eventName: String? = null,
                         @SerializedName("eventType") val eventType: String? = null,
                         @SerializedName("properties") val properties: HashMap<String, String>? = null) {

    /**
     * eventName takes part in data class equality, so renaming an event changes its equals and
     * hashCode.
     */
    fun updateEventName(updated: String?) {
        eventName = updated
    }
}
