package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * sample
 * {
"large": 132,
"medium": 132,
"small": 132,
"x-large": 600,
"x-small": 132
}
 */
data class Dimensions(
    val large: Int?,
    val medium: Int?,
    val small: Int?,
    @SerializedName("x-large") val xLarge: Int?,
    @SerializedName("x-small") val xSmall: Int?
) : Serializable
