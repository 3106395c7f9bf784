/*
 * Describes a live blog article item as Gson reads it: its entries, type and platforms, all
 * defaulting to empty.
 */
package com.evrerel.flagship.features.articles.liveblog.model

import com.google.gson.annotations.SerializedName
import com.evrerel.flagship.ArticleModelItem

data class LiveBlogModel(
    @SerializedName("entries")
    var entries: List<LiveBlogEntryModel> = emptyList(),
    @SerializedName("type")
    var type: String = "",
    @SerializedName("platforms")
    var platforms: List<String> = emptyList()
) : ArticleModelItem()
