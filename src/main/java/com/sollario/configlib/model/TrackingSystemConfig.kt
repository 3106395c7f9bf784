/*
 * Holds one tracking system's settings as parsed by Gson, with each field bound to the JSON key
 * named in its @SerializedName annotation. Every property is nullable and defaults to null, so a
 * key missing from the JSON leaves that field null. The var properties can be reassigned after
 * parsing, while the val ones stay as parsed.
 */
package com.sollario.configlib.model

import com.google.gson.annotations.SerializedName
import java.util.HashMap

/**
 * As a data class, equals, hashCode and copy cover all seventeen properties, and copy is shallow,
 * so it shares the same map and list instances.
 */
data class TrackingSystemConfig (
    @SerializedName("androidId")
    val androidId: String? = null,
    @SerializedName("defaultEventProperties")
    val defaultEventProperties: HashMap<String, String>? = null,
    @SerializedName("events")
    val events: List<TrackingEvent>? = null,
    @SerializedName("iosId")
    val iosId: String? = null,
    @SerializedName("overrides")
    val overrides: HashMap<String, HashMap<String, String>>? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("useconfig")
    val useconfig: Boolean? = null,
    @SerializedName("webId")
    val webId: String? = null,
    @SerializedName("storeProperties")
    val storeProperties: HashMap<String, String>? = null,
    @SerializedName("forceLowerCase")
    val forceLowerCase: Boolean? = null,
    @SerializedName("customValues")
    var customValues: HashMap<String, String>? = null,
    @SerializedName("clientId")
    var clientId: String? = null,
    @SerializedName("marketId")
    var marketId: String? = null,
    @SerializedName("dateFormat")
    var dateFormat: String? = null,
    @SerializedName("cookieDomain")
    var cookieDomain: String? = null,
    @SerializedName("lastUpdatedFormat")
    var lastUpdatedFormat: String? = null,
    @SerializedName("storePropertiesConfigKeys")
    var storePropertiesConfigKeys: List<String>? = null
)
