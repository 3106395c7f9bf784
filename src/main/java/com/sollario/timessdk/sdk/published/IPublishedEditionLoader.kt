/*
 * The manifest-loading half of an edition download, which IPublishedEditionDownloader extends.
 * downloadPublishedEditionContentFile fetches the hashmaps feed for an edition, and
 * parsePublishedEditionContent takes a Feed, the listener and a parser manager for the parse step.
 * The parser it uses comes from getPublishedEditionContentParser.
 */
package com.sollario.timessdk.sdk.published

import android.content.Context
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.parser.IParserManager
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.parser.published.PublishedEditionContentParser
import com.sollario.timessdk.util.PublishedEditionsContentListener

/**
 * Loads a published edition's file manifest (its hashmaps feed).
 */
interface IPublishedEditionLoader {
    fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean)

    /**
     * The key, edition, content manager and parser manager are all nullable, so an implementation
     * has to cope with any of them being absent.
     */
    fun downloadPublishedEditionContentFile(
        context: Context,
        editionHashmapsURLKey: String?,
        publishedEdition: PublishedEdition?,
        listener: PublishedEditionsContentListener?,
        contentDownloader: IContentManager?,
        parserManager: IParserManager?
    ): Boolean

    fun getPublishedEditionContentParser(): PublishedEditionContentParser

    fun parsePublishedEditionContent(feed: Feed?, listener: PublishedEditionsContentListener?, parserManager: IParserManager?): Boolean
}
