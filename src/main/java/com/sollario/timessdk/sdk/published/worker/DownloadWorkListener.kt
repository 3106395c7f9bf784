/*
 * Turns the download callbacks for one published edition into the result of a WorkManager
 * ListenableWorker future. Progress, file-list and first-stage callbacks only log. The future
 * completes with success when the second stage finishes, and fails with the content exception when
 * the download fails.
 */
package com.sollario.timessdk.sdk.published.worker

import android.util.Log
import androidx.work.ListenableWorker
import com.google.common.util.concurrent.SettableFuture
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.util.IPublishedEditionListener

class DownloadWorkListener(
    private val publishedEdition: PublishedEdition,
    private val future: SettableFuture<ListenableWorker.Result>,
) :
    IPublishedEditionListener {
    override fun progressUpdate(
        editionGuid: String,
        stageProgress: Int,
        stageTotal: Int,
        current: Int,
        total: Int
    ) {
        Log.d(this::class.java.simpleName, "progressUpdate: $current/$total, $editionGuid")
    }

    override fun downloadedFileList(fileList: PublishedEditionContentModel) {
        Log.d(this::class.java.simpleName, "downloadedFileList: ${publishedEdition.editionGUID}")
    }


    override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {
        Log.d(this::class.java.simpleName, "firstStageComplete: ${publishedEdition.editionGUID}")
    }

    override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) {
        Log.d(this::class.java.simpleName, "secondStageComplete: ${publishedEdition.editionGUID}")
        // A SettableFuture accepts only its first value, so whichever of success or failure
        // arrives first decides the worker's result.
        future.set(ListenableWorker.Result.success())
    }

    override fun failed(ex: ContentException) {
        Log.d(this::class.java.simpleName, "failed: ${publishedEdition.editionGUID}")
        // The future fails exceptionally here instead of completing with Result.failure().
        future.setException(ex)
    }
}
