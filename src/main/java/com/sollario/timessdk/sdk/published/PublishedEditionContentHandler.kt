/*
 * Receives a published edition's content model, caches it in the manager under the edition's id,
 * and then hands it to the optional completion, such as LoadDownloadedEditionModelHandler.
 */
package com.sollario.timessdk.sdk.published

import android.util.Log
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.util.PublishedEditionsContentListener

internal class PublishedEditionContentHandler(private val publishedEdition: PublishedEdition?,
                                              private val completion: ((PublishedEditionContentModel) -> Unit)?,
                                              private val manager: PublishedEditionsManager) : PublishedEditionsContentListener {

    override fun publishedEditionContentObtained(publishedEditionContentModel: PublishedEditionContentModel?) {
        try {
            // A null model is neither cached nor passed to the completion.
            if (publishedEditionContentModel != null) {
                // Caching comes first, so the manager already holds the model when the completion
                // runs. Without an edition id, the model is still passed on but is not cached.
                publishedEdition?.id?.let { id -> manager.mPublishedEditionContentModels.put(id, publishedEditionContentModel) }
                completion?.invoke(publishedEditionContentModel)
            }
        } catch(ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, manager.mTag, ex))
        }
    }

    /**
     * Failures are only logged, and the completion is never invoked for them.
     */
    override fun failed(ex: ContentException?) {
        Log.w(javaClass.simpleName, "failed: ", ex)
    }
}
