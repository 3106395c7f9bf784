/*
 * Expands and collapses embedded galleries inside the flat item list an article RecyclerView
 * shows. addStaticGalleryItemsTo first inlines up to displayCount images per gallery, plus a
 * button for the rest. insertGalleryChildItems then inserts the remaining images and a close
 * button, and closeGallery takes them out again. Both return a (position, count) pair, or (-1, -1)
 * after logging any exception. The ids recorded on open let isActiveGalleryItemHolder pick out
 * holders of the open gallery.
 */
package com.evrerel.flagship.features.articles.recycler

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.ArticleModelItem
import com.evrerel.flagship.features.articles.models.GalleryButtonItem
import com.evrerel.flagship.features.articles.models.GalleryChildItem
import com.evrerel.flagship.features.articles.models.GalleryParentItem
import com.evrerel.flagship.features.articles.models.GalleryTitleModel
import kotlin.math.min

class GalleryHelper(val itemIdGenerator: ItemIdGenerator, private val displayCount: Int) {
    /**
     * Holds the ids of the last opened gallery and all its images; it is cleared only when another
     * gallery opens, not on close.
     */
    private val activeGalleryItemsIds: MutableList<Long> = mutableListOf()
    /**
     * Keeps the previous position when the parent gallery can no longer be found in the list.
     */
    private var lastOpenedGalleryIndex = 0
    var showEmbeddedAnimation = false
    private var offset = 0

    var galleryBarVisibilityListener: GalleryBarVisibilityListener? = null

    /**
     * With displayCount 1, no image is inlined and the button counts every image but the first.
     */
    constructor(itemIdGenerator: ItemIdGenerator) : this(itemIdGenerator, 1)

    private val TAG = "GalleryHelper"

    private fun setGalleryCloseBarVisibility(visible: Boolean) = galleryBarVisibilityListener?.onVisibleChanged(visible)

    /** Add any gallery items inside the embedded gallery unit **/
    fun addStaticGalleryItemsTo(itemsFromArticle: MutableList<Any>) {
        var i = 0
        while (i < itemsFromArticle.size) {
            val item = itemsFromArticle[i]
            if (item is GalleryParentItem) {
                val gallery = item
                val images = gallery.images
                offset = 0
                /** Insert gallery items **/
                for (imageIndex in 1 until displayCount) {
                    if (imageIndex < images.size) {
                        itemsFromArticle.add(i + imageIndex + offset, images[imageIndex])
                    }
                }

                /** Insert gallery button **/
                if (images.size > displayCount) {
                    itemsFromArticle.add(i + displayCount + offset, GalleryButtonItem(gallery, (images.size - displayCount)))
                }

                // Jumps past the inserted items and button; e.g. displayCount 3 with 5 images
                // moves i by 3, and the i++ below lands after the button.
                i += min(displayCount, maxOf(images.size - 1, 0)) + offset
                gallery.isOpen = false
            }
            i++
        }
    }

    private fun getItemId(item: Any) = itemIdGenerator.getItemId(item)

    fun insertGalleryChildItems(embeddedGalleryItem: GalleryButtonItem, parentGallery: Any, items: MutableList<Any>): Pair<Int, Int> {
        return try {
            setGalleryCloseBarVisibility(visible = true)

            val indexOf = items.indexOf(parentGallery)
            if (indexOf > -1) {
                lastOpenedGalleryIndex = indexOf
            }
            activeGalleryItemsIds.clear()
            // The parent is at index 10, with displayCount 3 and 5 images. Index becomes 12,
            // images 3 and 4 go to 13 and 14, and the close button goes to 15.
            var index = lastOpenedGalleryIndex
            val gallery = embeddedGalleryItem.item
            activeGalleryItemsIds.add(getItemId(gallery!!))
            index += min(displayCount, gallery.images.size).coerceAtLeast(1) - 1
            for (i in 0 until gallery.images.size) {

                /** Insert gallery child item **/
                activeGalleryItemsIds.add(getItemId(gallery.images[i]))
                // Images below displayCount are already inlined and only have their ids recorded.
                // The flag ends up false only when the gallery has more than displayCount images.
                if (i >= displayCount) {
                    index++
                    items.add(index, gallery.images[i])
                    gallery.isShowPhotosVisible = false
                } else {
                    gallery.isShowPhotosVisible = true
                }
            }
            gallery.isOpen = true
            showEmbeddedAnimation = true

            /** Insert close gallery button item **/
            addGalleryCloseButton(items, index, gallery)

            /** Position just after the gallery, and its image count **/
            val galleryButtonIndex = items.indexOf(gallery)
            // Any failure after the bar is shown, such as a null gallery, still leaves the close
            // bar visible.
            Pair(galleryButtonIndex + 1, gallery.images.size)
        } catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
            Pair(-1, -1)
        }
    }

    private fun addGalleryCloseButton(items: MutableList<Any>, index: Int, gallery: GalleryParentItem) {
        val closeButtonItem = gallery.closeGalleryButton
        items.add(index + 1, closeButtonItem)
    }

    fun closeGallery(parentGallery: GalleryParentItem, items: MutableList<Any>): Pair<Int, Int> {
        return try {
            val itemsToDelete: MutableList<ArticleModelItem> = mutableListOf()
            val startIndex = items.indexOf(parentGallery)
            // The parent is at 10 with 5 images, so items 10 to 15 are scanned, the item at 15 is
            // always deleted, and the result starts at 11. An item that is not an
            // ArticleModelItem, or a parent missing from the list, ends in (-1, -1).
            val endIndex = items.indexOf(parentGallery) + parentGallery.images.size

            /** Prep items for deletion **/
            for (i in startIndex..endIndex) {
                when (val item = items[i] as ArticleModelItem) {
                    /** Delete title bar and gallery items **/
                    is GalleryTitleModel, is GalleryChildItem -> itemsToDelete.add(item)
                }
            }
            itemsToDelete.add(items[endIndex] as ArticleModelItem)

            /** Delete gallery items and return number of items removed **/
            items.removeAll(itemsToDelete)
            parentGallery.isOpen = false
            Pair(startIndex + 1, itemsToDelete.size)
        } catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
            Pair(-1, -1)
        }
    }

    private fun isActiveGalleryItem(itemId: Long): Boolean {
        return activeGalleryItemsIds.contains(itemId)
    }

    /**
     * Matches only holders whose item id was recorded by the most recent insertGalleryChildItems.
     */
    fun isActiveGalleryItemHolder(holder: RecyclerView.ViewHolder): Boolean {
        return if (holder is ArticleContentViewHolder) {
            val item = holder.getItem()
            isActiveGalleryItem(getItemId(item))
        } else false // If the item / holder does not match an image/gallery item
    }
}
