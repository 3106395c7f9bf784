/*
 * Wraps a PublishedEditionsListener so that, when the edition list arrives, a stored-cache
 * migration runs first and the wrapped listener is then called with the same model. The migration
 * walks every stored published edition and takes its content items marked as resources. It
 * registers a CachedObject for each with the cache manager, pointing at the edition's persistent
 * directory and filed under the account's directory. An internal preference flag gates this, so it
 * runs only until the flag is set to false.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener

internal class InternalPublishedEditionsListener(private val manager: PublishedEditionsManager, private val listener: PublishedEditionsListener?) : PublishedEditionsListener {
    override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
        // One-off rewrite of the cache entries for the resource items of every stored edition

        if(ReaderPreferences.getInternalPrefs()?.getBoolean("7.3.6_cacheUpdate", true) == true) {
            manager.getPublishedEditions()?.flattenedList?.forEach { pubEd ->
                pubEd.id?.let { id ->
                    manager.getPublishedEditionsContentModel(id)?.let { contents ->
                        listOf(contents.filter { item ->
                            item.isResource == true }).firstOrNull()?.forEach { item ->
                            val dirPath = manager.mReaderManager.pathManager?.getPersistentDirFor(pubEd.publicationGUID, pubEd.editionGUID, pubEd.publishedGUID)
                            val accountDirPath = manager.mReaderManager.pathManager?.getPersistentDirFor(pubEd.accountGUID)
                            val url = "${item.url}"
                            CachedObject().apply {
                                key = url
                                // The filename and the hashed URL are both the cache manager's
                                // hash of the item URL.
                                filename = manager.mReaderManager.cacheManager?.getHashedName(url)
                                hashedUrl = manager.mReaderManager.cacheManager?.getHashedName(url)
                                setIsFromCache(true)
                                this.url = url
                                this.dirPath = dirPath
                                manager.mReaderManager.cacheManager?.updateCache(
                                        this,
                                        accountDirPath,
                                        this.filename,
                                        null
                                )
                            }
                        }
                    }
                }
            }
            // The flag is cleared only after the whole walk finishes; an exception thrown during
            // the walk propagates and leaves it set, so the migration is tried again next time.
            ReaderPreferences.addInternalPref("7.3.6_cacheUpdate", false)
        }
        listener?.publishedEditionsObtained(publishedEditionsModel)
    }

    /**
     * Failures skip the migration and go straight to the wrapped listener.
     */
    override fun failed(ex: ContentException?) {
        listener?.failed(ex)
    }
}
