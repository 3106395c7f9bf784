/*
 * Takes a published edition's content model and asks the content manager for that edition's
 * template pages. The pages are read from the edition's persistent directory, with the edition
 * link as the extra URL. LoadDownloadedEditionListener then delivers the result to the completion.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.util.ITemplateEditionListener

class LoadDownloadedEditionModelHandler(private val publishedEdition: PublishedEdition?,
                                        private val completion: ITemplateEditionListener,
                                        private val manager: PublishedEditionsManager) : (PublishedEditionContentModel) -> Unit {
    override fun invoke(model: PublishedEditionContentModel) {
        val options = ContentOptions()
        options.additionalUrl = publishedEdition?.editionLink
        options.pageType = "template"
        // If the SDK or its reader manager is not set up, the safe-call chain yields no path here,
        // and no edition request is made below.
        val requestedPath = SdkManagerInstance.getInstance()?.readerManager?.pathManager?.getPersistentDirFor(publishedEdition?.publicationGUID, publishedEdition?.editionGUID, publishedEdition?.publishedGUID)

        options.requestedPath = requestedPath

        SdkManagerInstance.getInstance()?.readerManager?.contentManager?.getEdition(publishedEdition?.editionGUID, options, LoadDownloadedEditionListener(publishedEdition, completion, manager))
    }
}
