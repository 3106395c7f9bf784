package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The screenshots of a live image: their kind, and for each its image URLs and size. */
class ScreenShotInfo(
    @SerializedName("screenshot_type") val screenshotType: String?,
    val screenshots: Array<ScreenShots>?
) : Serializable {

    class ScreenShots(
        @SerializedName("image_urls") val imageURLS: Array<String>?,
        val width: Int,
        val height: Int
    ) : Serializable
}
