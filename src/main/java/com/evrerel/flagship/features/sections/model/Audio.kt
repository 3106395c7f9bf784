/*
 * Describes an audio item read by Gson, with a media id, a stream URL, an optional duration and a
 * subscribe flag.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only duration and position use their field names as JSON keys.
 */
data class Audio(
    @SerializedName("media_id")
    val mediaId: String?,
    @SerializedName("stream_url")
    val streamUrl: String?,
    val duration: Long?,
    @SerializedName("show_subscribe")
    val shouldShowSubscribe: Boolean,
    val position: String?
) : Serializable
