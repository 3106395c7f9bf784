/*
 * Handles the result of fetching one feed. A delivered feed, possibly null, goes to the manager's
 * parseListEditions together with the application guid and the caller's listener. A failure is
 * forwarded to that listener along with its exception.
 */
package com.sollario.timessdk.sdk

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.timessdk.util.ListEditionsListener

internal class DownloadListEditionsContentListener(
    private val editionsListener: ListEditionsListener?,
    private val manager: SdkManager
) : IContentManager.IContentListener<Feed> {
    override fun deliverContent(feed: Feed?) {
        // Parse results reach editionsListener through parseListEditions, not through this class.
        manager.parseListEditions(feed, manager.applicationGuid, editionsListener)
    }

    override fun failed(exception: ContentException?) {
        editionsListener?.failed(exception)
    }
}
