/*
 * Gson-mapped page layout response: JSON keys differ from property names where @SerializedName is
 * given, and the regions object becomes a RegionsContainer.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PageBuilderAPIResponse(val name: String,
                                  val layout: String,
                                  val checksum: String,
                                  @SerializedName("last_modified") val lastModified: String,
                                  val tracking: Tracking,
                                  @SerializedName("regions") val regionsContainer: RegionsContainer,
                                  @SerializedName("trending_stories") var trendingStories: TrendingItems? =
                                          TrendingItems()) : Serializable
