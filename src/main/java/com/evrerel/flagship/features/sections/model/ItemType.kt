package com.evrerel.flagship.features.sections.model

/**
 * Item types, each carrying the exact item_type string used in the JSON.
 */
enum class ItemType(private val serializedName: String) {

    BREAKING_NEWS("page/breaking-news-bar"),
    LIVE_VIDEO("posttv/live-main"),
    LIVE_VIDEO_BAR("posttv/live-bar"),
    COLUMN("column"),
    CHAIN("chain"),
    LIVE_BLOG("prime-time/promo"),
    LIVE_IMAGE("live-image"),
    SCOREBOARD("sports/scoreboard"),
    BANNER("banner"),
    AD_BIG_BOX("ad_bigbox"),
    AD_NATIVE("ad_native"),
    HOMEPAGE_STORY("homepage/story"),
    HOMEPAGE_STORY_CARD("homepage/card"),
    STORY_LIST("section/story-list"),
    FEED_METHODE("feed/methode"),
    STORY_LIST_STORY("section/story-list/story"),
    AD_STORY_LIST("ad/story-list"),
    SUPPRESSED("suppressed"),
    DYNAMIC("dynamic_view"),
    OLYMPICS_MEDALS("olympics/medals");

    /**
     * Returns the wire name, not the constant name, so it can serve as a JsonNames key.
     */
    override fun toString() = serializedName
}
