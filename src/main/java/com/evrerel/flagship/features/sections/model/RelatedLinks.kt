/*
 * Related link entries plus their info block, each null when not given.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RelatedLinks(@SerializedName("items") val items: MutableList<RelatedLinkItem>? = null,
                   @SerializedName("info") val info: RelatedLinksInfo? = null) : Serializable {
}
