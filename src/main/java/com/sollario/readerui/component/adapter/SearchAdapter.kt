/*
 * Shows search results using the BookmarksAdapter machinery, with one view type and the
 * search-result layout for every row. For SearchResult content, the title is built from
 * mTitlePrefix and the page number, the subtitle from displayName and the popup title from the
 * result's HTML text. The publication title is left unset. Thumbnails are stored under a temp
 * directory for mPublicationGuid and fetched from a page-number image endpoint sized by
 * mImageHeight. Other content types and failures fall back to the inherited behaviour.
 */
package com.sollario.readerui.component.adapter

import android.text.Html
import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.BookmarkViewHolder
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.PopupViewHolder

open class SearchAdapter(clickListener : View.OnClickListener, mBlockedClickListener: View.OnClickListener? = null, shareClickHandler: ((BaseContent) -> Unit)?) :
        BookmarksAdapter(clickListener, mBlockedClickListener, shareClickHandler) {

    /**
     * getImagePath reads this for every search-result row.
     */
    var mPublicationGuid : String? = null

    /**
     * Returns 2 for every row, and getLayout ignores the type anyway.
     */
    override fun getItemViewType(position: Int): Int {
        return 2
    }

    override fun getLayout(viewType : Int) : Int
    {
        return R.layout.ps_item_search_result
    }

    /**
     * Holds the constructor's handler, so this override returns the same value the superclass
     * constructor was given.
     */
    override val shareClickHandler: ((BaseContent) -> Unit)? = shareClickHandler

    override fun getTitle(content: BaseContent?): String {
        // A prefix "P" with pageNum 7 gives "P 7". Non-search content uses the inherited title.
        return when(content) {
            is SearchResult -> "$mTitlePrefix ${content.pageNum}"
            else -> super.getTitle(content)
        }
    }

    override fun getSubTitle(content: BaseContent?): String {
        return when(content) {
            is SearchResult -> content.displayName
            else -> super.getSubTitle(content)
        }
    }

    override fun updatePopupTitle(contentViewHolder: ContentViewHolder?, content: BaseContent?) {
        try {
            if (contentViewHolder is PopupViewHolder && content is SearchResult) {
                // fromHtml turns the result's markup into styled text, so tags show as formatting
                // and not as raw characters.
                contentViewHolder.mPopupTitle?.text = Html.fromHtml(content.text)
            }
        } catch (error : Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG)
                .apply { this.internalException = error })
        }
    }

    /**
     * Writes no publication title for any holder or content, which replaces the inherited
     * behaviour.
     */
    override fun updatePublicationTitle(contentViewHolder: ContentViewHolder?
                                        , content: BaseContent?) {
        if(contentViewHolder is BookmarkViewHolder) {
            if(content is SearchResult) {
                // Search results show no publication header
            }
        }
    }

    override fun getImagePath(content: BaseContent?): String {
        try {
            if (content is SearchResult) {
                // All search thumbnails share the temp "thumbnails" directory for
                // mPublicationGuid. A failure is reported and falls through to the inherited path.
                return ReaderManagerInstance.getInstance().pathManager.getTempDirFor(mPublicationGuid, "thumbnails")
            }
        } catch (error : Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG)
                .apply { this.internalException = error })
        }
        return super.getImagePath(content)
    }

    override fun getImageUrl(content: BaseContent?): String {
        try {
            if (content is SearchResult) {
                // The URL is keyed by the result id and its page number as text, with mImageHeight
                // and lastModified passed along.
                return ReaderManagerInstance.getInstance().endpointManager.getImageByPnumEndpoint(content.id, content.pageNum.toString(), mImageHeight, content.lastModified).toString()
            }
        } catch (error : Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG)
                .apply { this.internalException = error })
        }
        return super.getImageUrl(content)
    }

    override fun getImageHeight() : String
    {
        // Converts the search thumbnail dimension to whole pixels for the device and returns it as
        // a decimal string.
        return ReaderManagerInstance.getInstance().applicationContext.resources.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_search_imageHeight).toString()
    }
}
