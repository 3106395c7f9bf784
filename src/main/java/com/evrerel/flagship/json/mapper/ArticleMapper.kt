/*
 * Turns a parsed NativeContent into an ArticleModel. getArticle copies the header fields, getItems
 * maps each content item by its type through the per-type mappers, and getImages builds the
 * attached image list. Items of unlisted types are dropped rather than failing. A video ad URL
 * given to getArticle is passed down only to live blog and video mapping.
 */
package com.evrerel.flagship.json.mapper

import com.evrerel.flagship.ArticleModelItem
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.models.AttachedImageItem
import com.evrerel.flagship.features.articles.models.InlinePlayableMediaContentItem
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.json.BylineItem
import com.evrerel.flagship.json.DateItem
import com.evrerel.flagship.json.EmbedItem
import com.evrerel.flagship.json.GalleryItem
import com.evrerel.flagship.json.GenericImage
import com.evrerel.flagship.json.ImageItem
import com.evrerel.flagship.json.InstagramItem
import com.evrerel.flagship.json.Item
import com.evrerel.flagship.json.KickerItem
import com.evrerel.flagship.json.ListItem
import com.evrerel.flagship.json.LiveBlogItem
import com.evrerel.flagship.json.NativeContent
import com.evrerel.flagship.json.PullQuote
import com.evrerel.flagship.json.Quote
import com.evrerel.flagship.json.SanatizedHtmlItem
import com.evrerel.flagship.json.TableItem
import com.evrerel.flagship.json.TitleItem
import com.evrerel.flagship.json.TweetItem
import com.evrerel.flagship.json.VideoItem

object ArticleMapper {

    /**
     * Form for callers with no video ad URL: null is forwarded to LiveBlogMapper and to
     * MediaMapper.getVideoData.
     */
    @JvmStatic
    fun getArticle(nativeContent: NativeContent, imageUrlResolver: UrlResolver) = getArticle(nativeContent, imageUrlResolver, null)

    @JvmStatic
    fun getArticle(nativeContent: NativeContent, imageUrlResolver: UrlResolver, videoAdUrl: String?) = ArticleModel().apply {
        lmt = nativeContent.lmt
        title = nativeContent.title
        adKey = nativeContent.adKey
        source = nativeContent
        id = nativeContent.id
        items = getItems(nativeContent, imageUrlResolver, videoAdUrl)
        images = getImages(nativeContent)
        accessLevel = nativeContent.accessLevel
        sourceid = nativeContent.sourceid
        sourceSection = nativeContent.sourceSection
        contenturl = nativeContent.contentUrl
    }

    /**
     * A non-null images array always wins, even when it is empty, because its mapped list is
     * returned before items are looked at. Otherwise a gallery-type article (type compared
     * ignoring case) takes every ImageItem among its items. Any other article takes the images of
     * its first item only when that item is a GalleryItem. A null entry in images makes !! throw.
     */
    private fun getImages(nativeContent: NativeContent): List<AttachedImageItem> {
        nativeContent.images?.map { MediaMapper.getAttachedItem(it!!) }?.let { return it }
        val contentItems = nativeContent.items?.takeIf { it.isNotEmpty() }
        contentItems ?: return emptyList()
        return if (nativeContent.type.equals("gallery", true))
            mapImagesFromItems(contentItems)
        else if (contentItems[0] is GalleryItem)
            mapImagesFromGalleryItem(contentItems[0] as GalleryItem)
        else
            emptyList()
    }

    private fun getItems(nativeContent: NativeContent, imageUrlResolver: UrlResolver, videoAdUrl: String?) =
        nativeContent.items?.map {
            when (it) {
                is LiveBlogItem -> LiveBlogMapper.getLiveBlog(it, nativeContent, imageUrlResolver, videoAdUrl)
                is EmbedItem -> EmbedMapper.getEmbed(it)
                is TableItem -> TableMapper.getTable(it)
                is TitleItem -> TextMapper.getTitleModel(it, nativeContent)
                is BylineItem -> BylineMapper.getByline(it)
                is DateItem -> DateMapper.getDate(it)
                is KickerItem -> TextMapper.getKickerModel(it)
                is SanatizedHtmlItem -> TextMapper.getText(it)
                is ListItem -> TextMapper.getTextList(it)
                is GenericImage -> MediaMapper.getMediaItem(it, imageUrlResolver)
                is VideoItem -> getPlayableMediaContentItem(it, it.getBottomPadding(),
                        it.getTopPadding(), "video", videoAdUrl)
                is GalleryItem -> getGalleryModel(it, imageUrlResolver)
                is InstagramItem -> MediaMapper.getInstagramItem(it)
                is TweetItem -> MediaMapper.getTweetItem(it)
                is PullQuote -> PullQuoteMapper.getPullQuote(it)
                is Quote -> QuoteMapper.getQuote(it)
                else -> null
            }
        }?.filterNotNull() ?: listOf()

    /**
     * A null images array gives an empty list, and null entries are skipped.
     */
    private fun mapImagesFromGalleryItem(galleryItem: GalleryItem): List<AttachedImageItem> {
        val list = mutableListOf<AttachedImageItem>()
        for (item in galleryItem.images.orEmpty()) {
            item?.run { list.add(MediaMapper.getAttachedItem(this)) }
        }
        return list
    }

    /**
     * Entries that are not ImageItem, such as a TitleItem, are ignored, so the cast after the
     * filter cannot fail.
     */
    private fun mapImagesFromItems(items: Array<Item>): MutableList<AttachedImageItem> {
        val images = mutableListOf<AttachedImageItem>()
        items.filter { it is ImageItem }.forEach {
            images.add(MediaMapper.getAttachedItem(it as ImageItem))
        }
        return images
    }

    /**
     * Returns null for a null gallery or one with no images. With one image it builds a plain
     * media item, and that image must be a GenericImage or the cast throws. With three images it
     * goes through getGalleryItem instead.
     */
    fun getGalleryModel(galleryItem: GalleryItem?, imageUrlResolver: UrlResolver): MediaItem? {
        if (galleryItem != null && !galleryItem.images.isNullOrEmpty()) {
            return if (galleryItem.images.size == 1) {
                val image = galleryItem.images[0]
                MediaMapper.getMediaItem(image as GenericImage, imageUrlResolver)
            } else {
                MediaMapper.getGalleryItem(galleryItem, imageUrlResolver)
            }
        }
        return null
    }

    fun getPlayableMediaContentItem(item: VideoItem, paddingBottom: Int?, paddingTop: Int?, type: String,
                                    videoAdUrl: String?): ArticleModelItem? {
        // host is matched to POSTTV ignoring case, and a null host counts as empty, so it takes
        // the else branch. Only POSTTV videos become inline items that carry the ad URL and
        // paddings. Other videos keep neither.
        return if ((item.host ?: "").equals("POSTTV", true)) {
            val videoData = MediaMapper.getVideoData(item, videoAdUrl)
            InlinePlayableMediaContentItem(videoData, paddingBottom, paddingTop)
        } else {
            MediaMapper.getPlayableMediaItem(item)
        }
    }
}
