/*
 * Collects, in mutable properties, everything one video needs: caption and preview image, sizing
 * flags, media and share URLs, ad settings, and content identifiers. It is Java-serializable, so
 * it can be passed along as a whole. Numbers start at zero, flags start false and strings start
 * null until a caller fills them in.
 */
package com.evrerel.flagship.features.articles.models

import java.io.Serializable

/** What the player needs of a video: its media, preview, placement, ads and tracking values. */
class VideoData : Serializable {
    var videoCaption: CharSequence? = null
    var videoImage: String? = null
    var upScale: Boolean = false
    var subtitlesUrl: String? = null
    var videoHost: String? = null
    var videoUrl: String? = null
    var videoShareUrl: String? = null
    var videoClassification: String? = null
    var videoOwner: String? = null
    var videoSlug: String? = null
    var videoSource: String? = null
    var videoSourceId: String? = null
    var widthFactor: Int = 0
    var previewHeight: Int = 0
    var previewWidth: Int = 0
    var videoTitle: String? = null
    var placement: Int = 0
    var vertical: Boolean = false
    var preRollOnly: Boolean = false
    var playAdForEachVideo: Boolean = false
    var autoPlayPreRoll: Boolean = false
    var autoPlay: Boolean = false
    var isPlayAds: Boolean = false
    var adTagUrl: String? = null
    var videoId: String? = null
    var duration: Long = 0
    /**
     * Marked transient, so Java serialization skips it and a deserialized copy has it null, while
     * the other properties are kept.
     */
    @Transient var source: Any? = null
    var fallbackURL: String? = null
    var pageName: String? = null
    var contentSource: String? = null
    var contentSubSection: String? = null
    var contentId: String? = null
    var connatixMediaId: String? = null
    var connatixPlayerId: String? = null
    var videoSubtype: String? = null
    var isLive: Boolean = false
}
