package com.evrerel.flagship.features.articles.models

/** An article the reader saved or read: what the lists show of it, and which list it is in. */
class UserArticleStatus {
    enum class Type {
        FAVORITE,
        READING_HISTORY
    }

    var articleUrl: String = ""
    var headline: String? = null
    var byLine: String? = null
    var timeStamp: String? = null
    var summary: String? = null
    var imageUrl: String? = null
    var type: Int = 0
}
