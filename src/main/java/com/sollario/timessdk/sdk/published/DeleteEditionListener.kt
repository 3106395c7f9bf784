package com.sollario.timessdk.sdk.published

import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.Listeners

/**
 * The end of an outdated download's deletion during the downloaded editions update: the edition
 * takes its permit of the application's semaphore either way, and the last one to report hands
 * the published list to the listener.
 */
class DeleteEditionListener(
    private val manager: PublishedEditionsManager,
    private val applicationGuid: String,
    private val listener: PublishedEditionsListener?,
    private val model: PublishedEditionsModel
) : Listeners.CompleteFailedListener {

    override fun complete() {
        editionReported()
    }

    override fun failed() {
        editionReported()
    }

    protected fun editionReported() {
        manager.mLoadSemaphore[applicationGuid]?.run {
            acquire()
            if (availablePermits() == 0) {
                listener?.publishedEditionsObtained(model)
            }
        }
    }
}
