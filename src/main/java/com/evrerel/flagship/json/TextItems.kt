package com.evrerel.flagship.json

/** The article's title. */
class TitleItem : BaseItem() {
    var content: String? = null
}

/** The kicker above the title: text, mime and the story's kind. */
class KickerItem : BaseItem() {
    var content: String? = null
    var storyType: String? = null
    var mime: String? = null
}

class BylineItem : BaseItem() {
    var content: String? = null
}

/** The publication date: epoch milliseconds. */
class DateItem : BaseItem() {
    var content: Long? = null
    var mime: String? = null
    var subtype: String? = null
}

class DeckItem : BaseItem() {
    var content: String? = null
}

class AuthorInfoItem : BaseItem() {
    var bio: String? = null
}

class InterstitialLinkItem : BaseItem() {
    var content: String? = null
    var url: String? = null
}

/** An embedded post of the social network, maybe a video. */
class TweetItem : BaseItem() {
    val content: Content? = null
    var isTweetVideo: Boolean = false
    var videoUrl: String? = null
}
