package com.sollario.readerui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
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
import com.sollario.readerui.component.sharing.NewsstandSharingManager
import java.util.HashMap

/**
 * The newsstand's library: the downloaded editions (newest first) and the bookmarked pages with
 * their editions. Tapping a download opens its edition, tapping a bookmark opens its edition at
 * that page; a bookmark's share button shares it. The library is read again when a download
 * finishes or an edition is deleted. Its handlers are the LibraryFragment* Runnable and listener
 * classes beside it.
 */
open class LibraryFragment : BaseFragment() {

    companion object {
        val TAG: String = LibraryFragment::class.java.simpleName

        /** Reads the library again (after a download finished or an edition was deleted). */
        fun reloadLibrary(fragment: LibraryFragment) = fragment.loadPublicationGroups(fragment.mNewsstandManager?.mPublicationsMap)

        /** Redraws the downloads (their publications' names). */
        fun redrawDownloads(fragment: LibraryFragment) {
            fragment.mDownloadsAdapter?.notifyDataSetChanged()
        }

        /** A tapped download opens its edition. */
        fun openClickedDownload(fragment: LibraryFragment, view: View) {
            (fragment.itemAt(fragment.mDownloadsAdapter?.items, view) as? ReaderEdition)?.let { fragment.openEdition(it) }
        }

        /** A download that may not start now (offline, or mobile data when that is off). */
        fun showDownloadDisabled(view: View) {
            Snackbar.make(view, R.string.error_download_disabled, Snackbar.LENGTH_LONG).show()
        }

        /** Redraws the bookmarks (their publications' names). */
        fun redrawBookmarks(fragment: LibraryFragment) {
            fragment.mBookmarksAdapter?.notifyDataSetChanged()
        }

        /** A tapped bookmark opens its edition at that page. */
        fun openClickedBookmark(fragment: LibraryFragment, view: View) {
            fragment.itemAt(fragment.mBookmarksAdapter?.items, view)?.let { fragment.openBookmark(it) }
        }

        fun showBookmarkDownloadDisabled(view: View) = showDownloadDisabled(view)

        /** The bookmarks show with the editions they belong to. */
        fun showBookmarkEditions(fragment: LibraryFragment) {
            fragment.mBookmarksAdapter?.mEditionMap = fragment.mEditionMap
            fragment.mBookmarksAdapter?.notifyDataSetChanged()
        }

        /** A finished download or a deleted edition changes the library: it is read again. */
        fun reloadOnLibraryChange(fragment: LibraryFragment, action: Action): Boolean {
            if (action.name == Action.ActionName.DOWNLOAD_EDITION_FINISHED || action.name == Action.ActionName.DELETED_EDITION) {
                fragment.mUIHandler.post(LibraryFragmentReloadRunnable(fragment))
            }
            return false
        }
    }

    protected var mActionListener: IActionListener? = null

    var mNewsstandManager: NewsstandManager? = null
    var mEditionMap: HashMap<String, PageCollection>? = HashMap()
    var mDownloadsAdapter: DownloadsAdapter? = null
    var mDownloadsContainer: RecyclerView? = null
    var mBookmarksAdapter: BookmarksAdapter? = null
    var mBookmarksContainer: RecyclerView? = null

    override fun getLayout(): Int = R.layout.ps_fragment_library_newsstand

    override fun setupViews(root: View?) {
        super.setupViews(root)
        mDownloadsAdapter = DownloadsAdapter(LibraryFragmentDownloadClickListener(this), LibraryFragmentBlockedDownloadClickListener())
        mBookmarksAdapter = BookmarksAdapter(LibraryFragmentBookmarkClickListener(this), LibraryFragmentBlockedBookmarkClickListener()) { shareBookmark(it) }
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
            mDownloadsContainer?.post(LibraryFragmentRedrawDownloadsRunnable(this))
            mBookmarksContainer?.post(LibraryFragmentRedrawBookmarksRunnable(this))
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
        mBookmarksAdapter?.items = ArrayList<BaseContent>(bookmarks.filterNotNull())
        mBookmarksContainer?.post(LibraryFragmentBookmarkEditionsRunnable(this))
    }

    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)
        mActionListener = LibraryFragmentActionListener(this)
        ReaderManagerInstance.getInstance()?.actionManager?.addObserver(mActionListener)
    }

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(mActionListener)
    }

    override fun onDestroy() {
        ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(mActionListener)
        super.onDestroy()
    }

    /** Shares a bookmarked page once its edition (publication and display name) is read. */
    protected open fun shareBookmark(page: BaseContent) {
        val guid = (page as? BaseReaderPage)?.editionGuid ?: return
        val sharing = NewsstandSharingManager(ReaderManagerInstance.getInstance())
        ReaderManagerInstance.getInstance()?.contentManager?.getEdition(guid, LibraryFragmentSharingListener(page, sharing, activity))
    }

    internal open fun openEdition(edition: ReaderEdition) {
        activity?.let { mNewsstandManager?.loadEdition(it, edition) }
    }

    internal open fun openBookmark(page: BaseContent) {
        val guid = (page as? BaseReaderPage)?.editionGuid ?: return
        ReaderManagerInstance.getInstance()?.contentManager?.getEdition(guid, LibraryFragmentSetupBookmarksListener(this, page))
    }

    internal fun <T> itemAt(items: List<T>?, v: View?): T? =
        (v?.getTag(R.id.tag_metaPosition) as? Int)?.let { items?.getOrNull(it) }
}
