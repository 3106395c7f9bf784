package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.ITemplateEditionListener

/**
 * Hands a downloaded edition read from the database to the completion listener, and records it
 * as downloaded under its edition guid; anything but a template edition gives null.
 */
class LoadDownloadedEditionListener(
    private val publishedEdition: PublishedEdition?,
    private val completion: ITemplateEditionListener,
    private val manager: PublishedEditionsManager
) : IContentManager.IContentListener<PageCollection> {

    override fun deliverContent(content: PageCollection?) {
        val edition = content as? TemplateEdition
        if (edition != null) {
            publishedEdition?.editionGUID?.let { manager.mDownloadedEditions?.put(it, edition) }
        }
        completion.obtainedTemplateEdition(edition)
    }

    override fun failed(ex: ContentException?) {
        ReaderManager.reportError(ex)
        completion.obtainedTemplateEdition(null)
    }
}
