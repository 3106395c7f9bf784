/*
 * Pairs an optional size with an optional font style for blurb text, both read from JSON.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BlurbInfo (@SerializedName("size") val size: Size?,
                      @SerializedName("font_style") val fontStyle: BlurbStyle?): Serializable
