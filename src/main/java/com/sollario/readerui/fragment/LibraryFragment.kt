package com.sollario.readerui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BookmarksAdapter
import com.sollario.readerui.component.adapter.DownloadsAdapter
import java.util.HashMap

/**
 * The newsstand's library: the downloaded editions (newest first) and the bookmarked pages with
 * their editions. Tapping a download opens its edition, tapping a bookmark opens its edition at
 * that page.
 */
open class LibraryFragment : BaseFragment() {

    companion object {
        val TAG: String = LibraryFragment::class.java.simpleName
    }

    var mNewsstandManager: NewsstandManager? = null
    var mEditionMap: HashMap<String, PageCollection>? = HashMap()
    var mDownloadsAdapter: DownloadsAdapter? = null
    var mDownloadsContainer: RecyclerView? = null
    var mBookmarksAdapter: BookmarksAdapter? = null
    var mBookmarksContainer: RecyclerView? = null

    override fun getLayout(): Int = R.layout.ps_fragment_library_newsstand

    override fun setupViews(root: View?) {
        super.setupViews(root)
        mDownloadsAdapter = DownloadsAdapter({ v -> (itemAt(mDownloadsAdapter?.items, v) as? ReaderEdition)?.let { openEdition(it) } }, { })
        mBookmarksAdapter = BookmarksAdapter({ v -> (itemAt(mBookmarksAdapter?.items, v))?.let { openBookmark(it) } })
        mDownloadsContainer = root?.findViewById<RecyclerView>(R.id.ps_library_downloads)?.also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mDownloadsAdapter
        }
        mBookmarksContainer = root?.findViewById<RecyclerView>(R.id.ps_library_bookmarks)?.also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mBookmarksAdapter
        }
    }

    /**
     * The publications (by guid) name the items; then the downloads and the bookmarks are read
     * from the database.
     */
    open fun loadPublicationGroups(publicationsMap: HashMap<String, ReaderEdition>?) {
        try {
            mDownloadsAdapter?.mPublicationsMap = publicationsMap
            mBookmarksAdapter?.mPublicationsMap = publicationsMap
            val readerManager = ReaderManagerInstance.getInstance() ?: return
            readerManager.contentManager.getEditionListFromDb(true, LibraryFragmentLoadDownloadsListener(this))
            readerManager.bookmarkManager?.getAllBookmarks(object : IContentManager.IContentListListener<List<BaseReaderPage>> {
                override fun deliverContent(bookmarks: List<BaseReaderPage>?) {
                    val guids = bookmarks.orEmpty().mapNotNull { it.editionGuid }.distinct()
                    readerManager.contentManager.getEditionListFromDb(guids, LibraryFragmentLoadBookmarksListener(this@LibraryFragment, bookmarks.orEmpty()))
                }

                override fun failed(contentException: ContentException?) {
                    NewsstandManager.reportError(contentException)
                }
            })
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /** The downloaded editions, newest first. */
    open fun getSortedDownloadsList(pageCollections: List<PageCollection?>): List<ReaderEdition> =
        pageCollections.filterIsInstance<ReaderEdition>().sortedDescending()

    open fun updateBookmarks(bookmarks: List<BaseReaderPage?>) {
        val items = ArrayList<BaseContent>(bookmarks.filterNotNull())
        mBookmarksContainer?.post {
            mBookmarksAdapter?.items = items
            mBookmarksAdapter?.notifyDataSetChanged()
        }
    }

    protected open fun openEdition(edition: ReaderEdition) {
        activity?.let { mNewsstandManager?.loadEdition(it, edition) }
    }

    protected open fun openBookmark(page: BaseContent) {
        val guid = (page as? BaseReaderPage)?.editionGuid ?: return
        ReaderManagerInstance.getInstance()?.contentManager?.getEdition(guid, LibraryFragmentSetupBookmarksListener(this, page))
    }

    private fun <T> itemAt(items: List<T>?, v: View?): T? =
        (v?.getTag(R.id.tag_metaPosition) as? Int)?.let { items?.getOrNull(it) }
}
