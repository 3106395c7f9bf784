/*
 * Passes the result of an edition-list refresh on to an optional listener. Unless the refresh is
 * silent, it first lets the manager handle the refreshed editions, using the previous edition
 * GUID, the current edition GUID and the current published GUID.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener

class RefreshEditionListListener(private val silent: Boolean,
                                 private val manager: PublishedEditionsManager,
                                 private val previousEditionGuid: String?,
                                 private val editionGuid: String?,
                                 private val currentPublishedGuid: String?,
                                 private val publishedEditionsListener: PublishedEditionsListener?) : PublishedEditionsListener {
    override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
        if(!silent) {
            manager.handleRefreshedEditions(
                    previousEditionGuid,
                    editionGuid,
                    currentPublishedGuid,
                    publishedEditionsModel
            )
        }
        // This runs after handleRefreshedEditions returns, and silent refreshes still reach the
        // listener.
        publishedEditionsListener?.publishedEditionsObtained(publishedEditionsModel)
    }

    /**
     * Failures bypass the manager and go straight to the listener.
     */
    override fun failed(ex: ContentException?) {
        publishedEditionsListener?.failed(ex)
    }
}
