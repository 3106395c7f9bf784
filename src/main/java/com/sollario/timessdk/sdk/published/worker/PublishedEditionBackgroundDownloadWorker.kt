/*
 * A WorkManager worker that downloads one published edition through the SDK's published editions
 * manager. It returns a future that is set here only on failure; otherwise DownloadWorkListener is
 * given that future. ScheduledDownloadWorker reuses findEdition to pick the same edition, and the
 * work needs the SDK instance to exist already in this process.
 */
package com.sollario.timessdk.sdk.published.worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager

/**
 * Background step 2: downloads the edition of the input editionguid, or when none is given the
 * live edition that is not a supplement, and finishes when its second stage is complete.
 */
open class PublishedEditionBackgroundDownloadWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {

    override fun startWork(): ListenableFuture<Result> {
        val future = SettableFuture.create<Result>()
        try {
            val manager = SdkManagerInstance.getInstance()?.getPublishedEditionsManager()
            val edition = manager?.let { findEdition(it, inputData.getString("editionguid")) }
            // With no manager or no matching edition, the work fails at once instead of starting a
            // download.
            if (manager == null || edition == null) {
                future.set(Result.failure())
            } else {
                manager.downloadPublishedEdition(edition, DownloadWorkListener(edition, future), null, false)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            future.set(Result.failure())
        }
        return future
    }

    companion object {
        fun findEdition(manager: IPublishedEditionsManager, editionGuid: String?) =
            if (editionGuid.isNullOrEmpty()) {
                // Picks the first live non-supplement edition in feed order. Either flag may be
                // null, and a null flag counts as not live and not a supplement.
                manager.getPublishedEditions()?.flattenedList?.firstOrNull { it.isLive() == true && it.isSupplement() != true }
            } else {
                manager.findPublishedEdition(editionGuid)
            }
    }
}
