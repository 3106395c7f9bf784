/*
 * Puts the loaded collections into the fragment's downloads adapter, sorted by the fragment's
 * getSortedDownloadsList, or puts an empty list there when nothing loaded. It then asks the
 * adapter to redraw, posted through the downloads container view. Exceptions during delivery and
 * load failures are both reported through NewsstandManager.
 */
package com.sollario.readerui.fragment

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.readerui.component.NewsstandManager

internal class LibraryFragmentLoadDownloadsListener(private val fragment: LibraryFragment) :
    IContentManager.IContentListListener<List<PageCollection?>?> {
    override fun deliverContent(pageCollections: List<PageCollection?>?) {
        try {
            // Push to the list
            if (pageCollections != null && !pageCollections.isEmpty()) {
                if (fragment.mDownloadsAdapter != null) {
                    // The fragment does the sorting, and its result replaces all of the adapter's
                    // current items.
                    fragment.mDownloadsAdapter!!.setItems(
                        fragment.getSortedDownloadsList(
                            pageCollections
                        )
                    )
                }
            } else {
                if (fragment.mDownloadsAdapter != null) {
                    fragment.mDownloadsAdapter!!.setItems(ArrayList())
                }
            }
            if (fragment.mDownloadsContainer != null) {
                // View.post defers the redraw to the UI thread. The adapter is checked again when
                // the runnable runs. If the container is null, the items are set but no redraw is
                // posted.
                fragment.mDownloadsContainer!!.post { if (fragment.mDownloadsAdapter != null) fragment.mDownloadsAdapter!!.notifyDataSetChanged() }
            }
        } catch (t: Throwable) {
            ContentException(ContentException.Reason.EXCEPTION, LibraryFragment.TAG).apply {
                internalException = t
            }.also { NewsstandManager.reportError(it) }
        }
    }

    override fun failed(contentException: ContentException?) {
        NewsstandManager.reportError(contentException)
    }
}
