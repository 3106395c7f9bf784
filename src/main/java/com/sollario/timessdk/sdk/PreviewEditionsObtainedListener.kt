package com.sollario.timessdk.sdk

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.ListEditionsListener

/**
 * Receives the list editions of preview mode, fetched after the published editions. The list
 * editions are passed on as they come; those also in the published list are ordered first, in the
 * published list's order, so a preview shows what is published before what is still unpublished.
 */
internal class PreviewEditionsObtainedListener(
    private val publishedEditions: PublishedEditionsModel?,
    private val manager: SdkManager,
    private val publicationGuid: String?,
    private val editionsListener: ListEditionsListener?
) : ListEditionsListener {

    override fun editionsObtained(templateEditions: List<TemplateEdition>?) {
        val publishedOrder = publishedEditions?.flattenedList
            ?.mapIndexedNotNull { index, edition -> edition.editionGUID?.let { it to index } }
            ?.toMap() ?: emptyMap()
        val ordered = templateEditions?.sortedBy { publishedOrder[it.id] ?: Int.MAX_VALUE }
        editionsListener?.editionsObtained(ordered)
    }

    override fun failed(ex: ContentException?) {
        editionsListener?.failed(ex)
    }
}
