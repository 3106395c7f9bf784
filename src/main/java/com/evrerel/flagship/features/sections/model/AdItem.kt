/*
 * Holds one ad entry that Gson reads from snake_case JSON keys, with its targeting values nested
 * in AdProperties.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * subItemType has no key annotation and is passed straight to BaseFeatureItem instead of being
 * stored here.
 */
class AdItem(
    @SerializedName("ad")
    val ad: String?,
    @SerializedName("commercial_path")
    val commercialNode: String?,
    subItemType: String?,
    @SerializedName("ad_properties")
    val properties: AdProperties?,
    @SerializedName("page_url")
    val pageUrl: String?
) : BaseFeatureItem(subItemType), Serializable
