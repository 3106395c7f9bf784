/*
 * Gson model for one live blog entry; every field has a default, so keys missing from the JSON
 * keep an empty or zero value.
 */
package com.evrerel.flagship.json

import com.google.gson.annotations.SerializedName

data class LiveBlogEntryItem(
    @SerializedName("author") var author: String = "",
    @SerializedName("items") var items: List<Item> = emptyList(),
    @SerializedName("date") var lastUpdateTimestamp: Long = 0,
    @SerializedName("published_date") var publishedTimestamp: Long = 0,
    @SerializedName("id") var entryID: Long = 0
)
