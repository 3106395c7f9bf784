package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.utilities.Listeners

/**
 * The end of a deletion: the edition is saved as not downloaded, so it leaves the downloaded
 * editions, and the deletion listener is told how it went.
 */
class DeleteEditionUpdateListener(
    private val manager: PublishedEditionsManager,
    private val downloadedEdition: PageCollection,
    private val savedFullEdition: PublishedEdition?,
    private val listener: Listeners.CompleteFailedListener?
) : IContentManager.IContentListener<PageCollection> {

    override fun deliverContent(content: PageCollection?) {
        downloadedEdition.id?.let { manager.mDownloadedEditions?.remove(it) }
        savedFullEdition?.publishedGUID?.let { manager.mDownloadedEditions?.remove(it) }
        listener?.complete()
    }

    override fun failed(ex: ContentException?) {
        ReaderManager.reportError(ex)
        listener?.failed()
    }
}
