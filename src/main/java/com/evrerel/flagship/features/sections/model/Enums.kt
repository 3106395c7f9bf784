/*
 * Gson enums for page-builder JSON: each SerializedName maps the JSON text to its constant, for
 * example "left-of-blurb" reads as LEFT_OF_BLURB. A value not listed here reads as null, as Gson
 * does for unknown enum names, so callers must allow null fields.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

/** Kind of page a link opens. */
enum class LinkType {
    @SerializedName("article") ARTICLE,
    @SerializedName("blog") BLOG,
    @SerializedName("gallery") GALLERY,
    @SerializedName("video") VIDEO,
    @SerializedName("web") WEB,
    @SerializedName("none") NONE
}

/** Screen size buckets; the keys of an item's widths. */
enum class ScreenSize {
    /**
     * The same texts as Size's middle five, but a separate type.
     */
    @SerializedName("x-small") XSMALL,
    @SerializedName("small") SMALL,
    @SerializedName("medium") MEDIUM,
    @SerializedName("large") LARGE,
    @SerializedName("x-large") XLARGE
}

/**
 * The horizontal alignment of a label or an item's text; INHERIT is kept as its own constant.
 */
enum class Alignment {
    @SerializedName("left") LEFT,
    @SerializedName("center") CENTER,
    @SerializedName("right") RIGHT,
    @SerializedName("inherit") INHERIT
}

/** Where a story's art sits against its texts. */
enum class ArtPosition {
    @SerializedName("right") RIGHT,
    @SerializedName("left") LEFT,
    @SerializedName("high") HIGH,
    @SerializedName("low") LOW,
    @SerializedName("left-of-blurb") LEFT_OF_BLURB,
    @SerializedName("right-of-blurb") RIGHT_OF_BLURB,
    @SerializedName("left-of-headline") LEFT_OF_HEADLINE,
    @SerializedName("right-of-headline") RIGHT_OF_HEADLINE,
    @SerializedName("below-headline") BELOW_HEADLINE
}

enum class BorderStyle {
    /**
     * Each JSON style is read into a constant named for the bottom border, "none" included.
     */
    @SerializedName("none") BORDER_BOTTOM_STYLE_NONE,
    @SerializedName("hairline") BORDER_BOTTOM_STYLE_HAIRLINE,
    @SerializedName("thick") BORDER_BOTTOM_STYLE_THICK,
    @SerializedName("hairline-top-table") BORDER_BOTTOM_STYLE_HAIRLINE_TOP_TABLE
}

enum class BulletType {
    @SerializedName("normal") NORMAL,
    @SerializedName("bullet") BULLET
}

/** Headline and blurb sizes, smallest first. */
enum class Size {
    /**
     * The order is used as well as the names: ordinals rise with the size.
     */
    @SerializedName("xx-small") XXSMALL,
    @SerializedName("x-small") XSMALL,
    @SerializedName("small") SMALL,
    @SerializedName("medium") MEDIUM,
    @SerializedName("large") LARGE,
    @SerializedName("x-large") XLARGE,
    @SerializedName("xx-large") XXLARGE
}

enum class FontStyle {
    @SerializedName("normal") NORMAL,
    @SerializedName("bold") BOLD,
    @SerializedName("italic") ITALIC,
    @SerializedName("light") LIGHT
}

enum class BlurbStyle {
    @SerializedName("normal") NORMAL,
    @SerializedName("bold") BOLD,
    @SerializedName("italic") ITALIC
}

enum class GameStatus {
    /**
     * The JSON texts are hyphenated, as in "pre-game" and "post-game".
     */
    @SerializedName("pre-game") PRE_GAME,
    @SerializedName("live") LIVE,
    @SerializedName("post-game") POST_GAME
}
