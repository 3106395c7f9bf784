/*
 * Handles the content manager delivering an edition whose download is being deleted. It first logs
 * a tracking event. For a TemplateEdition it then clears the downloaded flag, removes the stored
 * published edition and asks the content manager to save the updated edition. The stored copy is
 * loaded before it is deleted, so it can be handed to DeleteEditionUpdateListener together with
 * the caller's listener.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.utilities.Listeners

class DeleteEditionContentListener(private val listener: Listeners.CompleteFailedListener?,
									 private val downloadedEdition: PageCollection,
									 private val manager: PublishedEditionsManager) : IContentManager.IContentListener<PageCollection> {

	override fun deliverContent(content: PageCollection?) {
		var deleteFailed = false
		try {
			// The publication name is filled only when the delivered content is a ReaderEdition;
			// otherwise it is tracked as null, while the date always comes from the collection
			// passed at construction.
			val attrs = hashMapOf<String, Any?>("%DATE%" to downloadedEdition.date, "%PUBLICATION_NAME%" to (content as? ReaderEdition)?.publicationName)
			(ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent("feedEdition.downloadDeleted", attrs)
			if(content is TemplateEdition) {
				content.setIsDownloaded(false)

				// Stored published editions are keyed by the edition GUID followed directly by the
				// epoch publication date, so "g1" and 42 give "g142".
				val id = "${content.editionGuid}${content.epochPubDate}"
				val savedFullEdition = manager.loadPublishedEdition(id)
				manager.deletePublishedEdition(id, savedFullEdition)
				manager.mReaderManager.contentManager?.updateEdition(content,
						DeleteEditionUpdateListener(manager, downloadedEdition, savedFullEdition, listener)
				)
			}
		} catch (ex: Throwable) {
			ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, manager.mTag, ex))
			deleteFailed = true
		} finally {
			// The result sits in finally, so the caller hears failed when tracking or the
			// delete threw, and complete otherwise, also for content that is not a TemplateEdition.
			if (deleteFailed) listener?.failed() else listener?.complete()
		}
	}

	/**
	 * An error thrown by the caller's failed handler is printed and not rethrown, so it cannot
	 * escape into the content manager.
	 */
	override fun failed(ex: ContentException?) {
		try {
			listener?.failed()
		} catch (ex: Throwable) {
			ex.printStackTrace()
		}
	}
}
