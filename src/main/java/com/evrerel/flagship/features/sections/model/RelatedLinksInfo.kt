/*
 * The text size and font style of a story's related links.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RelatedLinksInfo(
    val size: Size? = null,
    @SerializedName("font_style") val fontStyle: FontStyle? = null
) : Serializable
