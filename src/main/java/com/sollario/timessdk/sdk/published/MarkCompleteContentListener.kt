/*
 * Runs the first stage of the published-edition download chain, when the content manager delivers
 * the fetched edition. It marks the edition downloaded, keeps it in the manager's
 * downloaded-edition map and asks the content manager to insert it. InsertedEditionListener
 * handles the next stage. A fetch failure goes to every download listener registered under the
 * published GUID.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition

internal class MarkCompleteContentListener(private val publishedEdition: PublishedEdition,
                                           private val manager: PublishedEditionsManager,
                                           private val downloaderType: Class<out IPublishedEditionDownloader>) : IContentManager.IContentListener<PageCollection> {

    override fun deliverContent(content: PageCollection?) {
        try {
            // Null content does nothing at all.
            content?.let { pageCollection ->
				pageCollection.setIsDownloaded(true)
				// An edition without an edition GUID is still inserted, but it is not kept in the
				// downloaded-edition map.
				publishedEdition.editionGUID?.let { editionGuid ->
					manager.mDownloadedEditions?.put(editionGuid, pageCollection)
				}
                SdkManagerInstance.getInstance()?.readerManager?.contentManager?.insertEdition(
						pageCollection, InsertedEditionListener(manager, publishedEdition, pageCollection, downloaderType))
            }
        } catch (ex: Throwable) {
            // Exceptions thrown here are only reported; the download listeners are not called from
            // this path.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, manager.mTag, ex))
        }
    }

    override fun failed(ex: ContentException?) {
	    manager.findPublishedEditionDownloadListener(publishedEdition.publishedGUID)?.let { listeners ->
		    for (listener in listeners) {
			    listener.failed(ex)
		    }
	    }
    }
}
