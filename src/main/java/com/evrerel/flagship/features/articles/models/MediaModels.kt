package com.evrerel.flagship.features.articles.models

/** A photo of a gallery page (its image, caption, credit), with a tag telling it apart. */
open class AttachedImageItem : MediaItem() {
    var blurb: String? = null
    var title: String? = null

    /** The image's URL, which tells the photo apart in a gallery. */
    fun getTag(): String? = surfaceUrl
}

/** A photo of a gallery embedded in an article, with the gallery it belongs to. */
class GalleryChildItem : MediaItem() {
    var blurb: String? = null
    var title: String? = null
    var parentContentUrl: String? = null
}

/** The button that closes an embedded gallery opened in the body. */
class CloseGalleryButtonItem(val item: GalleryParentItem) : com.evrerel.flagship.ArticleModelItem()

/** An embedded post of the social network, played when it has a video. */
class TwitterItem : PlayableMediaItem() {
    var createdAt: String? = null
    var favoriteCount: Int = 0
    var idStr: String? = null
    var mediaUrl: String? = null
    var retweetCount: Int = 0
    var text: String? = null
    var userId: String? = null
    var profileImageUrl: String? = null
    var userName: String? = null
    var userScreenName: String? = null
}
