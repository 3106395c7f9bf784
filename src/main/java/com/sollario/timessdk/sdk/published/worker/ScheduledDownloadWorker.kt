/*
 * A WorkManager worker that chains two manager calls. downloadPublishedEditions refreshes the
 * list, and its anonymous listener then picks an edition with
 * PublishedEditionBackgroundDownloadWorker.findEdition and starts its download with a
 * DownloadWorkListener holding the returned future. Unlike the refresh worker, it takes the
 * account and application guids from string resources, not from input data.
 */
package com.sollario.timessdk.sdk.published.worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener

/**
 * The daily download: refreshes the published editions list, then downloads the edition of the
 * input editionguid (or the live edition) like the background download.
 */
open class ScheduledDownloadWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {

    override fun startWork(): ListenableFuture<Result> {
        val future = SettableFuture.create<Result>()
        try {
            val manager = SdkManagerInstance.getInstance()?.getPublishedEditionsManager()
            if (manager == null) {
                future.set(Result.failure())
            } else {
                manager.downloadPublishedEditions(
                    null,
                    applicationContext.getString(R.string.accountGuid),
                    applicationContext.getString(R.string.applicationGuid),
                    ContentOptions(),
                    object : PublishedEditionsListener {
                        override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
                            // The model passed in is not used: findEdition reads the list from the
                            // manager instead.
                            val edition = PublishedEditionBackgroundDownloadWorker.findEdition(manager, inputData.getString("editionguid"))
                            if (edition == null) {
                                // No live edition, or no edition with the given guid, ends the
                                // work as a failure, not a retry.
                                future.set(Result.failure())
                            } else {
                                manager.downloadPublishedEdition(edition, DownloadWorkListener(edition, future), null, false)
                            }
                        }

                        override fun failed(ex: ContentException?) {
                            // A failed list refresh asks WorkManager to run the work again later,
                            // while the other failures set in this method return failure.
                            future.set(Result.retry())
                        }
                    })
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            future.set(Result.failure())
        }
        return future
    }
}
