package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A medal table: the countries and their medals, and the link to the full table. */
class OlympicsMedalsFeatureItem(
    link: Link?,
    @SerializedName("link_text") val linkText: String?,
    val medals: OlympicsMedals?,
    subItemType: String?
) : FeatureItem(link, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
    false, null, subItemType), Serializable
