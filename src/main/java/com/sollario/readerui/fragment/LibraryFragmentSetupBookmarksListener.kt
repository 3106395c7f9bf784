/*
 * Once an edition's page collection is fetched, opens that edition through the fragment's
 * NewsstandManager at the bookmarked page given at construction. Only a ReaderEdition result is
 * acted on, so null and other collection types are ignored. Opening also needs the fragment to be
 * attached to an activity and mNewsstandManager to be non-null. A load failure only prints its
 * stack trace.
 */
package com.sollario.readerui.fragment

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager

internal class LibraryFragmentSetupBookmarksListener(
    private val fragment: LibraryFragment,
    private val targetItem: BaseContent
) : IContentManager.IContentListener<PageCollection?> {
    override fun deliverContent(pageCollection: PageCollection?) {
        try {
            // An `is` check is false for null, so a null delivery does nothing.
            if (pageCollection is ReaderEdition) {
                val activity = fragment.activity
                // The activity is null when the fragment is detached. If targetItem is not a
                // BaseReaderPage, the cast below throws, and the exception is reported by the
                // catch.
                if (activity != null) {
                    // Third argument keeps its default value
                    fragment.mNewsstandManager?.loadEdition(
                        activity, pageCollection,
                        article = targetItem as BaseReaderPage
                    )
                }
            }
        } catch (t: Throwable) {
            ContentException(ContentException.Reason.EXCEPTION, LibraryFragment.TAG).apply {
                internalException = t
            }.also { NewsstandManager.reportError(it) }
        }
    }

    override fun failed(contentException: ContentException?) {
        try {
            // Prints the trace and nothing else, so the user is not shown an error.
            contentException?.printStackTrace()
        } catch (t: Throwable) {
            // Passes the cause as the constructor's third argument and reports through
            // ReaderManager.
            ContentException(ContentException.Reason.EXCEPTION, LibraryFragment.TAG, t)
                .also { ReaderManager.reportError(it) }
        }
    }
}
