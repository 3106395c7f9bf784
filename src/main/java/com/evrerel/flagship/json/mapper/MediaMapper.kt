/*
 * Converts parsed JSON article entities (videos, images, galleries, Instagram and tweet embeds)
 * into the view models the article screen renders. The video and embed paths first build a
 * VideoData, then copy its preview size, caption and image onto the playable item. Placement
 * strings go through Utils.floatPositionToIntValue and width strings through getWidthFactor, which
 * yields 0, 1 or 2. HTML in blurbs and captions becomes plain text with Html.fromHtml; captions
 * also get an HTML4 unescape. The object keeps no mutable state, so calls can come in any order.
 */
package com.evrerel.flagship.json.mapper

import android.text.Html
import android.text.TextUtils
import com.evrerel.flagship.features.articles.Utils
import com.evrerel.flagship.features.articles.models.AttachedImageItem
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem
import com.evrerel.flagship.features.articles.models.GalleryChildItem
import com.evrerel.flagship.features.articles.models.GalleryParentItem
import com.evrerel.flagship.features.articles.models.InstagramPlayableItem
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.features.articles.models.PlayableMediaItem
import com.evrerel.flagship.features.articles.models.TwitterItem
import com.evrerel.flagship.features.articles.models.VideoData
import com.evrerel.flagship.json.AttachedImage
import com.evrerel.flagship.json.Content
import com.evrerel.flagship.json.GalleryItem
import com.evrerel.flagship.json.GenericImage
import com.evrerel.flagship.json.ImageItem
import com.evrerel.flagship.json.InstagramItem
import com.evrerel.flagship.json.TweetItem
import com.evrerel.flagship.json.VideoItem
import org.apache.commons.text.StringEscapeUtils

object MediaMapper {

    /**
     * Compared case-insensitively against widthFactor strings; a match gives width factor 1 both
     * here in the video path and in getWidthFactor.
     */
    private val FULL_BLEED = "full-bleed"

    /**
     * Builds a fresh VideoData from a VideoItem. The caption prefers videoCaption, falls back to
     * blurb, and is otherwise null; whichever is used is parsed as HTML into styled text rather
     * than kept as a raw string.
     */
    private fun extractVideoContentItem(item: VideoItem, videoAdUrl: String?): VideoData {
        val videoData = VideoData()
        val caption = item.videoCaption
        val blurb = item.blurb
        if (!caption.isNullOrEmpty()) {
            videoData.videoCaption = Html.fromHtml(caption!!, 0)
        } else if (!blurb.isNullOrEmpty()) {
            videoData.videoCaption = Html.fromHtml(blurb!!, 0)
        } else {
            videoData.videoCaption = null
        }
        videoData.videoImage = item.imageURL
        videoData.upScale = item.isUpscale
        videoData.subtitlesUrl = item.subtitlesURL
        videoData.videoHost = item.host
        videoData.videoUrl = item.mediaURL
        videoData.videoShareUrl = item.shareUrl
        videoData.videoClassification = item.videoClassification
        videoData.videoOwner = item.videoOwner
        videoData.videoSlug = item.videoSlug
        videoData.videoSource = item.videoSource
        videoData.videoSourceId = item.videoSourceid
        // Only "full-bleed" in any case gives 1. Every other value gives 0 here, including "mug",
        // which getWidthFactor would map to 2.
        videoData.widthFactor = if (item.widthFactor != null && item.widthFactor.equals(FULL_BLEED, ignoreCase = true)) 1 else 0
        // Missing preview dimensions default to 0.
        videoData.previewHeight = item.imageHeight ?: 0
        videoData.previewWidth = item.imageWidth ?: 0
        videoData.videoTitle = item.title
        videoData.placement = Utils.floatPositionToIntValue(item.placement)
        videoData.vertical = item.isVertical
        val adConfig = item.adConfig
        // Ad flags come from adConfig when it is present. Without adConfig, a non-empty videoAdUrl
        // alone turns on pre-roll, per-video ads, auto-play and ads. With neither, the flags keep
        // VideoData's defaults.
        if (adConfig != null) {
            // preRollOnly is read from the item itself, not from adConfig.
            videoData.preRollOnly = item.isPreRollOnly
            videoData.playAdForEachVideo = adConfig.isForceAd
            videoData.autoPlayPreRoll = adConfig.isAutoPlayPreroll
            // autoPlay follows the preroll auto-play setting, so the two always match.
            videoData.autoPlay = adConfig.isAutoPlayPreroll
            videoData.isPlayAds = adConfig.isPlayAds || adConfig.isPlayVideoAds
        } else if (!TextUtils.isEmpty(videoAdUrl)) {
            videoData.preRollOnly = true
            videoData.playAdForEachVideo = true
            videoData.autoPlayPreRoll = true
            videoData.autoPlay = videoData.autoPlayPreRoll
            videoData.isPlayAds = true
        }
        // Set even when adConfig exists, so a caller-supplied ad URL always travels with the data.
        videoData.adTagUrl = videoAdUrl
        if (item.content != null) {
            videoData.videoId = item.content.id
        }
        videoData.duration = item.getDuration()
        videoData.source = item
        videoData.fallbackURL = item.fallbackURL
        // Each analytics field is guarded separately; all four are null when omniture is absent.
        videoData.pageName = if (item.omniture != null) item.omniture.getPageName() else null
        videoData.contentSource = if (item.omniture != null) item.omniture.getContentSource() else null
        videoData.contentSubSection = if (item.omniture != null) item.omniture.getContentSubsection() else null
        videoData.contentId = if (item.omniture != null) item.omniture.getContentId() else null
        videoData.connatixMediaId = item.mediaId
        videoData.connatixPlayerId = item.playerId
        videoData.videoSubtype = item.connatixSubType
        return videoData
    }

    @JvmStatic
    fun getAttachedItem(entity: AttachedImage): AttachedImageItem {
        val item = AttachedImageItem()
        item.surfaceUrl = entity.imageURL
        item.imageWidth = entity.imageWidth
        item.imageHeight = entity.imageHeight
        // A null blurb stays null. The caption is taken from fullCaption, not from blurb.
        item.blurb = entity.blurb?.let { Html.fromHtml(it, 0).toString() }
        item.title = entity.title
        // fromHtml strips the tags, then unescapeHtml4 decodes entities that survived. For
        // example, "&amp;amp;" becomes "&amp;" and then "&".
        item.imageCaption = entity.fullCaption?.let { StringEscapeUtils.unescapeHtml4(Html.fromHtml(it, 0).toString()) }
        return item
    }

    @JvmStatic
    fun getAttachedItem(entity: ImageItem): AttachedImageItem {
        val item = AttachedImageItem()
        item.surfaceUrl = entity.imageURL
        item.imageWidth = entity.imageWidth.toInt()
        item.imageHeight = entity.imageHeight.toInt()
        item.blurb = entity.blurb?.let { Html.fromHtml(it).toString() }
        item.title = entity.title
        item.imageCaption = entity.fullCaption?.let { StringEscapeUtils.unescapeHtml4(Html.fromHtml(it, 0).toString()) }
        item.photographercredit = entity.photoGrapherCredit
        return item
    }

    @JvmStatic
    fun getGalleryChildItem(entity: AttachedImage): GalleryChildItem {
        val item = GalleryChildItem()
        item.surfaceUrl = entity.imageURL
        item.imageWidth = entity.imageWidth
        item.imageHeight = entity.imageHeight
        item.blurb = entity.blurb?.let { Html.fromHtml(it, 0).toString() }
        item.title = entity.title
        item.imageCaption = entity.blurb?.let { StringEscapeUtils.unescapeHtml4(Html.fromHtml(it, 0).toString()) }
        item.photographercredit = entity.photographercredit
        return item
    }

    @JvmStatic
    fun getGalleryItem(entity: GalleryItem, imageUrlResolver: UrlResolver): GalleryParentItem {
        val item = GalleryParentItem()
        item.isHeader = entity.isHeader
        val topImageEntity = entity.topImage
        item.floatPosition = Utils.floatPositionToIntValue(topImageEntity.placement)
        item.widthFactor = getWidthFactor(topImageEntity.widthFactor)
        item.type = null
        item.surfaceUrl = imageUrlResolver.resolveUrl(topImageEntity.imageURL)
        item.imageWidth = topImageEntity.imageWidth
        item.imageHeight = topImageEntity.imageHeight
        item.images = getGalleryImages(entity)

        item.title = entity.getTitle()
        item.source = entity
        item.title = entity.getTitle()
        // Takes the credit from the first image; a null or empty images array leaves it null.
        item.photographercredit = entity.images?.firstOrNull()?.photographercredit
        item.imageCaption = topImageEntity.blurb?.let { StringEscapeUtils.unescapeHtml4(Html.fromHtml(it, 0).toString()) }
        // The close button gets a reference back to this parent item.
        item.closeGalleryButton = CloseGalleryButtonItem(item)
        return item
    }

    /**
     * Returns an empty list for a null entity or null images. Otherwise it returns one child per
     * image, in order, each tagged with the gallery's contenturl.
     */
    fun getGalleryImages(entity: GalleryItem?): List<GalleryChildItem> {
        if (entity == null || entity.images == null) {
            return emptyList()
        }

        val images = entity.images!!
        val childItems = images.map {
            getGalleryChildItem(it)

        }

        // Runs after the mapping because getGalleryChildItem has no access to the gallery entity.
        for (item in childItems)
            item.parentContentUrl = entity.contenturl
        return childItems
    }

    /**
     * A null array yields an empty list, so this code never returns null even though the return
     * type allows it.
     */
    fun getImages(images: Array<AttachedImage>?): List<AttachedImageItem>? {
        if (images == null)
            return emptyList()

        val attachedItem = images.map {
            getAttachedItem(it)

        }
        return attachedItem
    }

    /**
     * Returns the first media entry's mediaUrl only when its type equals "photo" exactly
     * (case-sensitive). Any missing level, an empty list, a null first entry or another type gives
     * null. Later entries are never inspected, so media [video, photo] gives null.
     */
    private fun getMediaUrlIfAvailable(content: Content?): String? {
        if (content == null) {
            return null
        }
        if (content.entries == null) {
            return null
        }
        if (content.entries!!.media == null) {
            return null
        }
        if (content.entries!!.media!!.size == 0) {
            return null
        }

        val mediaItem = content.entries!!.media!![0]
        if (mediaItem == null) {
            return null
        }
        if (TextUtils.equals("photo", mediaItem.type)) {
            return mediaItem.mediaUrl
        }
        return null
    }


    /**
     * Fields are filled only when content is non-null; otherwise the result is a blank VideoData.
     * The caption is the plain content title, and missing sizes become 0.
     */
    private fun getVideoData(entity: InstagramItem): VideoData {
        val videoData = VideoData()
        if (entity != null && entity.content != null) {
            videoData.videoCaption = entity.content.title
            videoData.videoImage = entity.imageURL
            videoData.videoHost = entity.content.providerName
            videoData.videoUrl = entity.content.url
            videoData.previewWidth = if (entity.content.width != null) entity.content.width!! else 0
            videoData.previewHeight = if (entity.content.height != null) entity.content.height!! else 0
        }
        return videoData
    }

    /**
     * The preview image is the first photo media URL, if any. Preview sizes are not set and keep
     * VideoData's defaults.
     */
    private fun getVideoData(item: TweetItem): VideoData {
        val videoData = VideoData()
        if (item != null && item.content != null) {
            videoData.videoCaption = item.content.title
            videoData.videoImage = getMediaUrlIfAvailable(item.content)
            videoData.videoHost = item.content.providerName
            videoData.videoUrl = item.videoUrl
        }
        return videoData
    }

    @JvmStatic
    fun getVideoData(entity: VideoItem?, videoAdUrl: String? = null): VideoData {
        if (entity == null) {
            return VideoData()
        } else {
            return extractVideoContentItem(entity, videoAdUrl)
        }
    }

    /**
     * Examples: null or "default" gives 0, "Full-Bleed" gives 1, "MUG" gives 2, and an unknown
     * value such as "wide" gives 0.
     */
    private fun getWidthFactor(widthFactor: String?): Int {
        if (widthFactor == null || widthFactor.equals("default", ignoreCase = true)) {
            return 0
        }
        if (widthFactor.equals(FULL_BLEED, ignoreCase = true)) {
            return 1
        }
        if (widthFactor.equals("mug", ignoreCase = true)) {
            return 2
        }
        return 0
    }

    private fun isInstagramVideo(item: InstagramItem): Boolean {
        // A null contentType counts as not a video.
        return InstagramItem.ContentType.VIDEO == item.contentType
    }

    @JvmStatic
    fun getMediaItem(entity: GenericImage, imageUrlResolver: UrlResolver): MediaItem {
        val item = MediaItem()
        item.floatPosition = Utils.floatPositionToIntValue(entity.placement)
        item.widthFactor = getWidthFactor(entity.widthFactor)
        item.type = null
        item.surfaceUrl = imageUrlResolver.resolveUrl(entity.imageURL)
        item.imageWidth = entity.imageWidth
        item.imageHeight = entity.imageHeight
        item.imageCaption = StringEscapeUtils.unescapeHtml4(entity.blurb)
        item.photographercredit = entity.photoGrapherCredit
        item.source = entity
        return item
    }

    @JvmStatic
    fun getInstagramItem(entity: InstagramItem): InstagramPlayableItem {
        val item = InstagramPlayableItem()
        item.header = entity.isHeader
        val isVideo = isInstagramVideo(entity)
        if (isVideo) {
            item.setHasVideo(true)
            val videoData = getVideoData(entity)
            item.floatPosition = Utils.floatPositionToIntValue(null)
            item.widthFactor = getWidthFactor(null)
            item.previewHeight = videoData.previewHeight
            item.previewWidth = videoData.previewWidth
            item.videoCaption = videoData.videoCaption
            item.videoImage = videoData.videoImage
            item.type = null
            item.surfaceUrl = entity.imageURL
            item.source = videoData
        } else {
            item.setHasVideo(false)
            item.floatPosition = Utils.floatPositionToIntValue(null)
            item.widthFactor = getWidthFactor(null)
            item.type = null
            item.surfaceUrl = entity.imageURL
            item.imageWidth = entity.imageWidth
            item.imageHeight = entity.imageHeight
            val content = entity.content
            item.imageCaption = content?.title

        }
        return item
    }

    @JvmStatic
    fun getPlayableMediaItem(entity: VideoItem): PlayableMediaItem {
        val data = getVideoData(entity, null)
        val playableMediaItem = PlayableMediaItem()
        playableMediaItem.floatPosition = Utils.floatPositionToIntValue(entity.placement)
        playableMediaItem.widthFactor = getWidthFactor(entity.widthFactor)
        playableMediaItem.previewHeight = data.previewHeight
        playableMediaItem.previewWidth = data.previewWidth
        playableMediaItem.videoCaption = data.videoCaption
        playableMediaItem.videoImage = data.videoImage
        playableMediaItem.connatixMediaId = data.connatixMediaId
        playableMediaItem.connatixPlayerId = data.connatixPlayerId
        playableMediaItem.type = "video"
        playableMediaItem.source = data
        playableMediaItem.header = entity.isHeader
        return playableMediaItem
    }

    @JvmStatic
    fun getTweetItem(entity: TweetItem): TwitterItem {
        val item = TwitterItem()
        item.header = entity.isHeader
        val content = entity.content
        // Equivalent to content != null && entity.isTweetVideo. Non-video tweets get blank image
        // fields.
        if (!(content == null || !entity.isTweetVideo)) {
            val data = getVideoData(entity)
            item.source = data
            item.floatPosition = Utils.floatPositionToIntValue(null)
            item.widthFactor = getWidthFactor(null)
            item.previewHeight = data.previewHeight
            item.previewWidth = data.previewWidth
            item.videoCaption = data.videoCaption
            item.videoImage = data.videoImage
            item.type = null
        } else {
            item.floatPosition = Utils.floatPositionToIntValue(null)
            item.widthFactor = getWidthFactor(null)
            item.type = null
            item.surfaceUrl = null
            item.imageWidth = 0
            item.imageHeight = 0
            item.imageCaption = null
        }
        item.createdAt = content?.createdAt
        // Counts default to 0 when content or the count is null.
        item.favoriteCount = if (content?.favoriteCount != null) content.favoriteCount else 0
        item.idStr = content?.idStr
        item.mediaUrl = getMediaUrlIfAvailable(content)
        item.retweetCount = if (content?.retweetCount != null) content.retweetCount else 0
        item.text = content?.text
        // Each user field is null when the user or that field is missing.
        item.userId = if (content?.user != null && content.user!!.idStr != null) content.user!!.idStr else null
        item.profileImageUrl = if (content?.user != null && content.user!!.profileImageUrl != null) content.user!!.profileImageUrl else null
        item.userName = if (content?.user != null && content.user!!.name != null) content.user!!.name else null
        item.userScreenName = if (content?.user != null && content.user!!.screenName != null) content.user!!.screenName else null
        item.source = entity
        return item
    }


}
