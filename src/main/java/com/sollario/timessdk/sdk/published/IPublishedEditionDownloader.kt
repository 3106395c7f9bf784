package com.sollario.timessdk.sdk.published

import android.content.Context
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.IPathManager
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.IParserManager
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.IPublishedEditionListener

/**
 * Downloads a published edition's files in two stages: the groups needed to open it, then the
 * rest. Made through Class.newInstance, so an implementation needs a public no-argument
 * constructor.
 */
interface IPublishedEditionDownloader : IPublishedEditionLoader {
    fun downloadEdition(
        context: Context,
        publishedEdition: PublishedEdition,
        contentManager: IContentManager,
        parserManager: IParserManager,
        pathManager: IPathManager,
        cacheManager: ICacheManager,
        listener: IPublishedEditionListener?
    ): Boolean

    fun downloadPublishedEditionFileGroups(groupsToDownload: ArrayList<String>? = null): Boolean

    fun processBatch(): Boolean

    fun processDownloadItemFailed(contentException: ContentException?): Boolean

    fun processDownloadedItem(content: ByteContent?): Boolean

    fun processQueue(): Boolean

    fun cancelDownload(): Boolean
}
