/*
 * A link read from JSON: its URL, the kind of page it opens, and its access level and
 * last-modified text.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Link(
    val url: String? = null,
    val type: LinkType? = null,
    @SerializedName("access_level") val accessLevel: String? = null,
    @SerializedName("last_modified") val lastModified: String? = null
) : Serializable
