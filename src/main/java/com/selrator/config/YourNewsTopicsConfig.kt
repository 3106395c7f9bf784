/*
 * Maps the Your News topics configuration from JSON: a version, an image URL, heading and
 * subheading text, a section id and the top-level Topic tree.
 */
package com.selrator.config

import com.google.gson.annotations.SerializedName
import com.evrerel.android.commons.config.BaseConfig
import java.io.Serializable

class YourNewsTopicsConfig(
    val version: Int,
    @SerializedName("image_url") val imageUrl: String,
    @SerializedName("heading_text") val headingText: String,
    @SerializedName("subheading_text") val subHeadingText: String,
    @SerializedName("id") val sectionId: String,
    @SerializedName("children") val topics: List<Topic>
) : BaseConfig(), Serializable
