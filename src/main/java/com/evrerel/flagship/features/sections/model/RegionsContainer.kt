/*
 * Maps named JSON regions; only the top, main and bottom regions are exposed as the list that page
 * traversal walks.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RegionsContainer(
    @SerializedName("top-content") val topRegion: Region,
    @SerializedName("main-content") val mainRegion: Region,
    @SerializedName("right-rail") private val rightRailInt: Region,
    @SerializedName("bottom-content") val bottomRegion: Region,
    @SerializedName("top-furniture") val topFurniture: Region?,
    @SerializedName("bottom-furniture") val bottomFurniture: Region?
) : Serializable {

    /**
     * A new list is built on each read, so edits to it don't persist, and the furniture regions
     * are left out.
     */
    val regions: MutableList<Region>
        get() = mutableListOf(topRegion, mainRegion, bottomRegion)

    val rightRail: Region?
        get() = null
}
