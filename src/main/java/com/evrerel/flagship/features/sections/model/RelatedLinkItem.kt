/*
 * One related link: text, URL (JSON key url, property link) and link type.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RelatedLinkItem(@SerializedName("text") val text: String? = null,
                      @SerializedName("url") val link: String? = null,
                      @SerializedName("type") val type: LinkType? = null) : Serializable
