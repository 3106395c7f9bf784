/*
 * Shows a list of bookmarked reader pages, choosing a bookmark or popup-article row layout per
 * item and filling in thumbnail, title, subtitle and publication name. Lookups go through the
 * ReaderManagerInstance singleton and the edition and publication maps set on the adapter. The
 * download button acts as a bookmark toggle: tapping a bookmarked row removes the bookmark and
 * drops the row at once, and tapping any other row adds a bookmark asynchronously. Each override
 * catches every Throwable and reports it through NewsstandManager instead of throwing, so a bad
 * item falls back to an empty string or a partly bound row.
 */
package com.sollario.readerui.component.adapter

import android.text.TextUtils
import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.BookmarkViewHolder
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.PopupViewHolder
import java.util.Locale

/**
 * shareClickHandler is optional: when it is null, tapping the share button does nothing.
 */
open class BookmarksAdapter(clickListener: View.OnClickListener,
                       mBlockedClickListener: View.OnClickListener? = null,
                       protected open val shareClickHandler: ((BaseContent) -> Unit)? = null) :
    BasicContentAdapter<BaseContent>(clickListener, mBlockedClickListener) {
    /**
     * Keyed by edition GUID. It is read for the subtitle, for the publication title fallback and
     * for the edition passed when a bookmark is removed; while it is null, subtitles come back
     * empty.
     */
    open var mEditionMap: Map<String, PageCollection>? = null
    /**
     * Joined with a space to the page number or display name in getTitle; for example, prefix
     * "Page" and pageNum 12 give "Page 12".
     */
    open var mTitlePrefix: String? = null

    override fun getViewHolder(view: View, viewType: Int): ContentViewHolder {
        // PopupViewHolder is assigned to a BookmarkViewHolder variable, so popup rows also get the
        // share button and download button set up below.
        val holder: BookmarkViewHolder = when (viewType) {
            VIEW_TYPE_POPUP -> PopupViewHolder(v = view, mItemClickListener = mItemClickListener)
            else -> BookmarkViewHolder(v = view, mItemClickListener = mItemClickListener)
        }
        // Each image is pushed to the holder's button only when the adapter has one set, so unset
        // images keep the button's own values.
        mDownloadImage?.let { holder.mDownloadsBtn?.mDownloadImage = it }
        mDownloadCompleteImage?.let { holder.mDownloadsBtn?.mDownloadCompleteImage = it }
        mDownloadSelectorImage?.let { holder.mDownloadsBtn?.mDownloadSelector = it }
        // The item position is stored on the share button as a tag in updateShareButton
        holder.mShareButton?.setOnClickListener { view ->
            val pos = holder.adapterPosition
            // The position is read from the holder at click time, so a recycled holder shares the
            // item it is currently bound to; -1 means the holder has no current position.
            if(pos != -1) {
                // The item is looked up at click time instead of being captured when the listener
                // is set, so the listener attached here stays valid after the holder is reused.
                this.getItems()?.let { items ->
                    val selectedContent = items[pos as Int]
                    selectedContent?.let {
                        shareClickHandler?.invoke(it)
                    }
                }
            }
        }

        return holder
    }

    /**
     * getItemViewType only returns the two constants, so the simple-text layout is reached only if
     * a subclass returns another view type.
     */
    override fun getLayout(viewType: Int): Int {
        return when(viewType){
            VIEW_TYPE_DEFAULT -> R.layout.ps_item_bookmark
            VIEW_TYPE_POPUP -> R.layout.ps_item_bookmark_article
            else -> R.layout.view_simple_text
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This requires the item list to be non-null; a null list throws here and is not caught.
        return if (getItems()!![position] is PopupPage) VIEW_TYPE_POPUP else VIEW_TYPE_DEFAULT

    }

    /**
     * The dimension resource is converted to pixels and returned as a string for use in image
     * endpoint requests.
     */
    override fun getImageHeight(): String {
        return ReaderManagerInstance.getInstance().applicationContext.resources.getDimensionPixelSize(
            R.dimen.ps_urls_thumbnails_bookmark_imageHeight).toString()
    }
    /**
     * A PopupPage is checked before BaseReaderPage, so its own branch wins if it is both. A
     * non-empty thumbnail URL is used as is; otherwise the page JPG endpoint is built from pageId
     * and lastModified.
     */
    override fun getImageUrl(content: BaseContent?): String {
        try {
            if (content is PopupPage) {
                if (!TextUtils.isEmpty(content.thumbnailUrl)) {
                    return content.thumbnailUrl
                }
                return ReaderManagerInstance.getInstance().endpointManager.getPageJpgEndpoint(
                    content.pageId, content.lastModified).toString()
            } else if (content is BaseReaderPage) {
                // Regular pages are fetched by edition GUID and display name at the adapter's
                // image height.
                return ReaderManagerInstance.getInstance().endpointManager.getImageByPnumEndpoint(
                    content.editionGuid,
                    content.displayName, mImageHeight,
                    content.lastModified).toString()
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(reason = ContentException.Reason.EXCEPTION,
                message = TAG).apply { this.internalException = e })
        }
        // Reached for other content types, for null content, or after a reported exception.
        return ""
    }
    override fun getImagePath(content: BaseContent?): String {
        try {
            if (content is BaseReaderPage) {
                // Thumbnails go into a temp directory named "thumbnails" under the page's
                // publication GUID.
                return ReaderManagerInstance.getInstance().getPathManager().getTempDirFor(content.pubGuid, "thumbnails")
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(reason = ContentException.Reason.EXCEPTION,
                message = TAG).apply { this.internalException = e })
        }
        return ""
    }
    override fun getTitle(content: BaseContent?): String {
        return if (content is PopupPage) {
            "$mTitlePrefix ${content.pageNum}"
        } else {
            "$mTitlePrefix ${content?.displayName}"
        }
    }
    /**
     * The subtitle is the name of the page's edition, formatted by getFormattedDate. If there is
     * no edition map, no entry for the page, or no name, the subtitle is empty.
     */
    override fun getSubTitle(content: BaseContent?): String {
        try {
            if (content is BaseReaderPage) {
                val name = mEditionMap?.get(content.editionGuid)?.name
                if (name != null) {
                    return getFormattedDate(name)
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(reason = ContentException.Reason.EXCEPTION,
                message = TAG).apply { this.internalException = e })
        }
        return ""
    }

    /**
     * The base class binds first; the steps below only add to what it has already set. Any failure
     * is reported, so the row can stay partly bound.
     */
    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        super.onBindViewHolder(contentViewHolder, position)
        try {
            val content = getItems()!![position]
            updatePublicationTitle(contentViewHolder, content)
            content?.let { updatePopupTitle(contentViewHolder, it) }
            updateShareButton(contentViewHolder, position)
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(reason = ContentException.Reason.EXCEPTION,
                message = TAG).apply { this.internalException = e })
        }
    }

    /**
     * The tag records the bound position on the share button, while the click listener reads
     * adapterPosition.
     */
    protected open fun updateShareButton(contentViewHolder: ContentViewHolder?, position: Int) {
        try {
            if(contentViewHolder is BookmarkViewHolder) {
                contentViewHolder.mShareButton?.setTag(R.id.tag_metaPosition, position)
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(reason = ContentException.Reason.EXCEPTION,
                message = TAG).apply { this.internalException = e })
        }
    }

    protected open fun updatePopupTitle(contentViewHolder: ContentViewHolder?, it: BaseContent?) {
        try {
            if (contentViewHolder is PopupViewHolder) {
                contentViewHolder.mPopupTitle?.text = it?.displayName
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(reason = ContentException.Reason.EXCEPTION,
                message = TAG).apply { this.internalException = e })
        }
    }
    /**
     * The publication title is resolved in order: the page's pubGuid; otherwise, when the edition
     * is a ReaderEdition, its publicationName is written directly; otherwise the edition's
     * publicationId. If nothing resolves, the title set by the base class stays.
     */
    protected open fun updatePublicationTitle(contentViewHolder: ContentViewHolder?, content: BaseContent?) {
        try {
            if (contentViewHolder is BookmarkViewHolder && content is BaseReaderPage) {
                var foundPublicationId = if (TextUtils.isEmpty(content.pubGuid)) {
                    val edition = mEditionMap?.get(content.editionGuid)
                    if (edition is ReaderEdition) {
                        contentViewHolder.mContentTitle?.text = edition.publicationName
                        // Returning null skips the publication map lookup, so the ReaderEdition
                        // name just set is not overwritten.
                        null
                    } else {
                        mEditionMap?.get(content.editionGuid)?.publicationId
                    }
                } else content.pubGuid
                // The ID is lowercased with the default locale before the lookup, so a pubGuid of
                // "ABC1" matches the key "abc1".
                if (!TextUtils.isEmpty(foundPublicationId) && mPublicationsMap?.containsKey(foundPublicationId?.lowercase(
                        Locale.getDefault()
                    )) == true
                ) {
                    val publication = mPublicationsMap?.get(foundPublicationId?.lowercase(Locale.getDefault()))
                    if (publication != null) {
                        contentViewHolder.mContentTitle?.text = publication.displayName
                    }
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(reason = ContentException.Reason.EXCEPTION,
                message = TAG).apply { this.internalException = e })
        }
    }

    /**
     * This acts as a toggle. For content that is not a BaseReaderPage, the cast gives null and
     * that null page is passed to addBookmark.
     */
    override fun handleDownloadButtonClick(contentViewHolder: ContentViewHolder, content: BaseContent?) {
        try {
            if (content?.isBookmarked == true) {
                onHandleDelete(contentViewHolder, content)
            } else {
                // The bookmark is added with no edition and no callback, so this row is not told
                // when the add finishes.
                ReaderManagerInstance.getInstance()?.bookmarkManager?.addBookmark(
                    page = content as? BaseReaderPage,
                    edition = null, async = true, callback = null)
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(reason = ContentException.Reason.EXCEPTION,
                message = TAG).apply { this.internalException = e })
        }
    }

    /**
     * "Downloaded" and "not downloaded" here stand for bookmarked and not bookmarked.
     */
    override fun updateDownloadButtonState(contentViewHolder: ContentViewHolder?, content: BaseContent?) {
        try {
            if (content?.isBookmarked == true) {
                contentViewHolder?.mDownloadsBtn?.setDownloadComplete()
            } else {
                contentViewHolder?.mDownloadsBtn?.setNotDownloaded()
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(reason = ContentException.Reason.EXCEPTION,
                message = TAG).apply { this.internalException = e })
        }
    }

    /**
     * The async removal is sent first, then the row is removed locally without waiting for it to
     * finish.
     */
    override fun onHandleDelete(holder: ContentViewHolder, content: BaseContent?) {
        try {
            val page = content as? BaseReaderPage
            ReaderManagerInstance.getInstance()?.bookmarkManager?.removeBookmark(
                page = page,
                edition = mEditionMap?.get(page?.editionGuid),
                async = true,
                callback = null)
            // The index is taken before the remove so notifyItemRemoved gets the row's old
            // position. Content that is not in the list leaves the list and the view unchanged.
            val pos = this.getItems()?.indexOf(content) ?: -1
            if (pos != -1) {
                this.getItems()?.remove(content)
                notifyItemRemoved(pos)
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(reason = ContentException.Reason.EXCEPTION,
                message = TAG).apply { this.internalException = e })
        }
    }

    /**
     * Left empty: the row has already been removed in onHandleDelete.
     */
    override fun deletionCompleted(content: BaseContent?) {

    }

    companion object {

        /**
         * Returned by getItemViewType and mapped to layouts in getLayout and to holder classes in
         * getViewHolder.
         */
        const val VIEW_TYPE_DEFAULT = 1
        const val VIEW_TYPE_POPUP = 2

    }

}
