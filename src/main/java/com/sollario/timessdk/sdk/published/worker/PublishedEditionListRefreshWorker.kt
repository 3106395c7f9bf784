/*
 * A WorkManager worker that asks the SDK's published editions manager to refresh one application's
 * editions list. startWork returns the future at once. It is set here only on failure, and
 * otherwise its result is left to RefreshWorkListener.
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
import com.sollario.timessdk.SdkManagerInstance

/**
 * Background step 1: fetches the published editions list (input accountGuid, applicationGuid),
 * so the download step can find the edition. Fails when the SDK is not started in this process.
 */
open class PublishedEditionListRefreshWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {

    override fun startWork(): ListenableFuture<Result> {
        val future = SettableFuture.create<Result>()
        try {
            val manager = SdkManagerInstance.getInstance()?.getPublishedEditionsManager()
            if (manager == null) {
                future.set(Result.failure())
            } else {
                // accountGuid and applicationGuid come from the work's input data and are null
                // when the request did not set them.
                manager.downloadPublishedEditions(
                    null,
                    inputData.getString("accountGuid"),
                    inputData.getString("applicationGuid"),
                    ContentOptions(),
                    RefreshWorkListener(future)
                )
            }
        } catch (t: Throwable) {
            // Any exception before or while the request starts is reported and fails the work.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            future.set(Result.failure())
        }
        return future
    }
}
