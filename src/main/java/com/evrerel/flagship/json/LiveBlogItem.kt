/*
 * Gson model for a live blog block of article content, holding its entries and platform names;
 * JSON_NAME is the block's type key.
 */
package com.evrerel.flagship.json

import com.google.gson.annotations.SerializedName

class LiveBlogItem(
    @SerializedName("entries") var entries: List<LiveBlogEntryItem> = emptyList(),
    @SerializedName("platforms") var platforms: List<String> = emptyList()
) : BaseItem() {

    companion object {
        val JSON_NAME = "liveblog"
    }
}
