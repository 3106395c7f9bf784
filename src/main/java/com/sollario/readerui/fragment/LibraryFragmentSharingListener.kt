/*
 * Shares a page once its edition has loaded. It takes the publication and display names from the
 * ReaderEdition and passes them, with the page's edition GUID, to
 * NewsstandSharingManager.sharePage. The listener is built with the content to share, the sharing
 * manager and the activity to share from. Nothing is shared when the result is not a ReaderEdition
 * or the page has no edition GUID. Exceptions from both callbacks are wrapped and reported to
 * NewsstandManager.
 */
package com.sollario.readerui.fragment

import androidx.fragment.app.FragmentActivity
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.sharing.ISharingManager
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.sharing.NewsstandSharingManager

internal class LibraryFragmentSharingListener(
    private val baseContent: BaseContent,
    private val sharingManager: ISharingManager,
    private val containingActivity: FragmentActivity?
) : IContentManager.IContentListener<PageCollection?> {
    override fun deliverContent(pageCollection: PageCollection?) {
        try {
            if (pageCollection is ReaderEdition) {
                // Requires baseContent to be a BaseReaderPage. Any other type throws here, and the
                // catch reports it.
                val editionGuid = (baseContent as BaseReaderPage).editionGuid
                // The manager must be a NewsstandSharingManager and containingActivity must be
                // non-null. Otherwise this throws, and the catch reports it.
                if (editionGuid != null) (sharingManager as NewsstandSharingManager).sharePage(
                    containingActivity!!,
                    baseContent,
                    pageCollection.publicationName,
                    editionGuid,
                    pageCollection.displayName
                )
            }
        } catch (t: Throwable) {
            ContentException(ContentException.Reason.EXCEPTION, LibraryFragment.TAG).apply {
                internalException = t
            }.also { NewsstandManager.reportError(it) }
        }
    }

    override fun failed(contentException: ContentException?) {
        try {
            // If reporting throws, the exception is wrapped and reported once more. That second
            // call is not guarded.
            NewsstandManager.reportError(contentException)
        } catch (t: Throwable) {
            NewsstandManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, LibraryFragment.TAG, t))
            }
        }
}
