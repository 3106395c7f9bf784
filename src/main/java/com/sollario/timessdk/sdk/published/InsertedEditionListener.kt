/*
 * Runs the second stage of the published-edition download chain, after the content manager has
 * inserted the downloaded edition. It tracks a download event, then tells every download listener
 * registered under the edition's published GUID that the stage finished for the given downloader
 * type. A failed insert passes the exception to those same listeners.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager

internal class InsertedEditionListener(private val manager: PublishedEditionsManager,
									   private val publishedEdition: PublishedEdition,
									   private val content: PageCollection,
									   private val downloaderType: Class<out IPublishedEditionDownloader>) : IContentManager.IContentListener<PageCollection> {
	override fun deliverContent(inserted: PageCollection?) {
		// The tracking attributes come from the collection given at construction, not from the one
		// the insert delivers.
		val attrs = hashMapOf<String, Any?>("%DATE%" to content.date, "%PUBLICATION_NAME%" to (content as? ReaderEdition)?.publicationName)
		(ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
				"feedEdition.download",
				attrs)
		// When no listeners are registered for this published GUID, nothing is notified.
		manager.findPublishedEditionDownloadListener(publishedEdition.publishedGUID)?.let { listeners ->
			for (listener in listeners) {
				listener.secondStageComplete(downloaderType)
			}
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
