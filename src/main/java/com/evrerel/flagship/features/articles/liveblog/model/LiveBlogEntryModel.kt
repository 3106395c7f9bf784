/*
 * Describes one live blog entry as Gson reads it: author, content items, two timestamps and an id;
 * items has no default, so Kotlin callers must always pass it.
 */
package com.evrerel.flagship.features.articles.liveblog.model

import com.google.gson.annotations.SerializedName
import com.evrerel.flagship.ArticleModelItem

data class LiveBlogEntryModel(
    @SerializedName("author")
    var author: String = "",
    @SerializedName("items")
    var items: List<ArticleModelItem>,
    @SerializedName("date")
    var lastUpdateTimestamp: Long = 0L,
    @SerializedName("published_date")
    var publishedTimestamp: Long = 0L,
    @SerializedName("id")
    var entryID: Long = 0L,

    )
