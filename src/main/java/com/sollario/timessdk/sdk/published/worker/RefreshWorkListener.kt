/*
 * Maps the outcome of a published-editions list request onto a WorkManager worker's result future.
 */
package com.sollario.timessdk.sdk.published.worker

import androidx.work.ListenableWorker
import com.google.common.util.concurrent.SettableFuture
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener

class RefreshWorkListener(private val future: SettableFuture<ListenableWorker.Result>):
    PublishedEditionsListener {
    override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
        // A null model counts as a normal failure result rather than an exception.
        if(publishedEditionsModel!=null){
            future.set(ListenableWorker.Result.success())
        }else{
            future.set(ListenableWorker.Result.failure())
        }
    }

    override fun failed(ex: ContentException?) {
        // A null exception is replaced, because setException needs a non-null throwable to fail
        // the future.
        future.setException(ex ?: IllegalStateException("Published editions list failed"))
    }
}
