/*
 * A navigation section read from JSON by Gson field names. It can nest child sections of the same
 * type and is Serializable, so it can be passed whole, children included.
 */
package com.selrator.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Section @JvmOverloads constructor(
    @SerializedName("id") val sectionId: String,
    @SerializedName("path") val sectionPath: String,
    @SerializedName("name") val sectionName: String,
    @SerializedName("nav_name") val sectionNavName: String,
    @SerializedName("type") val linkType: Type,
    @SerializedName("children") val sections: List<Section> = emptyList(),
    @SerializedName("sync_by_default") val syncByDefault: Boolean,
    @SerializedName("subtype") val subType:String
) : Serializable {
    /**
     * Gson maps the JSON strings "section", "link", "custom" and "weather" to these constants.
     */
    enum class Type {
        @SerializedName("section") PAGE_BUILDER,
        @SerializedName("link") WEB,
        @SerializedName("custom") CUSTOM,
        @SerializedName("weather") WEATHER
    }

    /**
     * Equality and hashCode use only sectionId, so two sections with the same id but different
     * names or children collapse into one entry in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is Section && sectionId == other.sectionId
    }

    override fun hashCode(): Int {
        return sectionId.hashCode()
    }
}
