/*
 * Holds one section as read from JSON, with keys mapped by the SerializedName annotations. Every
 * field is nullable, so any key may be missing.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

data class SectionModel(
    @SerializedName("id") val sectionId: String?,
    @SerializedName("path") val sectionPath: String?,
    @SerializedName("name") val sectionName: String?,
    @SerializedName("nav_name") val sectionNavName: String?,
    @SerializedName("children") val childrenSections: List<SectionModel>? = emptyList(),
    @SerializedName("sync_by_default") val syncByDefault: Boolean?,
    @SerializedName("subtype") val subType: String?
)
