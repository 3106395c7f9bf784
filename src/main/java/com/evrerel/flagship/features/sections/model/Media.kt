/*
 * Gson fills a story's art from JSON; a missing aspect_ratio leaves 0, and video is null when the
 * art is a plain image.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A story's art: an image, possibly the still of a video. */
data class Media(
    val url: String? = null,
    val caption: String? = null,
    @SerializedName("art_position") val artPosition: ArtPosition? = null,
    @SerializedName("art_width") val artWidth: ArtWidth? = null,
    @SerializedName("aspect_ratio") val aspectRatio: Float = 0f,
    val video: Video? = null
) : Serializable {

    /**
     * The video behind a still: a stream URL and a YouTube id, each optional.
     */
    data class Video(
        @SerializedName("stream_url") val streamUrl: String? = null,
        @SerializedName("youtube_id") val youTubeId: String? = null
    ) : Serializable
}
