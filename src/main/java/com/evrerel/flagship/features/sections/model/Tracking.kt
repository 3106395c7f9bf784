package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The page's tracking values. */
data class Tracking(
    @SerializedName("page_name") val pageName: String? = null,
    val hierarchy: String? = null,
    @SerializedName("content_type") val contentType: String? = null,
    val section: String? = null,
    val subsection: String? = null
) : Serializable
