/*
 * A settings-screen entry read from JSON by Gson field names. It can nest children for categories
 * and is Serializable. Its Boolean flags are nullable, so a null can still reach callers despite
 * the constructor defaults. defaultValue, enabled, persistent and selectable default to true, and
 * isIconSpaceReserved defaults to false.
 */
package com.selrator.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Setting constructor(
        @SerializedName("key") val key: String,
        @SerializedName("defaultValue") val defaultValue: Boolean? = true,
        @SerializedName("enabled") val enabled: Boolean? = true,
        @SerializedName("persistent") val persistent: Boolean? = true,
        @SerializedName("selectable") val selectable: Boolean? = true,
        @SerializedName("title") val title: String,
        @SerializedName("summary") val summary: String? = null,
        @SerializedName("type") val settingsType: Type,
        @SerializedName("value") val value: String? = null,
        @SerializedName("children") val children: List<Setting> = emptyList(),
        @SerializedName("isIconSpaceReserved")val isIconSpaceReserved :Boolean? =false
) : Serializable {
    /**
     * Gson maps the JSON strings category, web, mail, switch, preference and divider to these
     * constants.
     */
    enum class Type {
        @SerializedName("category")
        CATEGORY,
        @SerializedName("web")
        WEB,
        @SerializedName("mail")
        MAIL,
        @SerializedName("switch")
        SWITCH,
        @SerializedName("preference")
        PREFERENCE,
        @SerializedName("divider")
        DIVIDER
    }

    /**
     * Equality and hashCode use only key, so two settings with the same key are treated as one in
     * sets and maps even when their titles or children differ.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is Setting && key == other.key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

}
