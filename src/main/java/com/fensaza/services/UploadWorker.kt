/*
 * Runs as a WorkManager coroutine job that sends queued events. It first fills each missing shared
 * value: the context reference, offline listener, dispatcher listener and HTTP clients. Values
 * that are already set are kept. Then it waits and dispatches, and asks for a retry when dispatch
 * returns false.
 */
package com.fensaza.services

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import featureflags.EventDispatcher
import featureflags.HttpClient
import featureflags.OfflineEventListener
import featureflags.SdkRegistry
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay

public class UploadWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        try {
            if (SdkRegistry.contextReference.get() == null) {
                SdkRegistry.contextReference = WeakReference(applicationContext)
            }
            if(SdkRegistry.offlineEventListener == null){
                SdkRegistry.offlineEventListener = OfflineEventListener(applicationContext)
            }
            if(EventDispatcher.eventListener == null){
                EventDispatcher.eventListener = SdkRegistry.offlineEventListener
            }
            if (HttpClient.primary == null || HttpClient.secondary == null) {
                HttpClient.ensureInitialized()
            }
            // Waits 10 seconds (10 * 1000 ms). delay suspends the coroutine instead of blocking a
            // thread.
            delay(10 * 1000)
            val result = EventDispatcher.dispatch("Background worker")
            return if(result) Result.success() else Result.retry()
        }
        catch (e: Exception) {
            e.printStackTrace()
            // Any exception, from setup or from dispatch, turns into a retry instead of a failure,
            // so WorkManager runs the job again later.
            return Result.retry()
        }
    }
}
