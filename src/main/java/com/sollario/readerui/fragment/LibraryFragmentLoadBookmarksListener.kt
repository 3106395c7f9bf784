/*
 * Receives the page collections loaded for a set of bookmarks, stores each in the fragment's
 * edition map keyed by edition GUID, and then passes the bookmark list given at construction to
 * the fragment. A null or empty result clears the fragment's bookmarks instead. Exceptions thrown
 * during delivery are wrapped and reported through ReaderManager, while load failures go to
 * NewsstandManager.
 */
package com.sollario.readerui.fragment

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.readerui.component.NewsstandManager

internal class LibraryFragmentLoadBookmarksListener(
    private val fragment: LibraryFragment,
    private val bookmarks: List<BaseReaderPage?>
) : IContentManager.IContentListListener<List<PageCollection?>?> {
    override fun deliverContent(pageCollections: List<PageCollection?>?) {
        try {
            if (pageCollections != null && !pageCollections.isEmpty()) {
                for (collection in pageCollections) {
                    // The map is checked on each pass; if it is null, nothing is stored, but the
                    // bookmarks are still updated afterwards.
                    if (fragment.mEditionMap != null) {
                        // Collections with the same edition GUID overwrite each other, so the last
                        // one wins. A null entry throws here, which skips updateBookmarks and is
                        // reported below.
                        fragment.mEditionMap!![collection!!.editionGuid] = collection
                    }
                }
                fragment.updateBookmarks(bookmarks)
            } else {
                // Passes an empty list rather than the stored bookmarks, since no editions are
                // available to resolve them.
                fragment.updateBookmarks(ArrayList())
            }
        } catch (t: Throwable) {
            ContentException(ContentException.Reason.EXCEPTION, LibraryFragment.TAG).apply {
                internalException = t
            }.also { ReaderManager.reportError(it) }
        }
    }

    override fun failed(contentException: ContentException?) {
        NewsstandManager.reportError(contentException)
    }
}
