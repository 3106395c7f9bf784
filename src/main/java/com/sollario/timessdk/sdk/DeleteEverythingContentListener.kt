/*
 * Reacts to a content list by wiping local reading state and then asking the published-editions
 * manager to delete stored data. The outcome is reported through the optional complete/failed
 * listener. The delivered list itself is never read.
 */
package com.sollario.timessdk.sdk

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.utilities.Listeners

internal class DeleteEverythingContentListener(
    private val listener: Listeners.CompleteFailedListener?,
    private val manager: SdkManager,
    private val activity: AppCompatActivity
) : IContentManager.IContentListListener<List<PageCollection>> {

    override fun deliverContent(content: List<PageCollection>?) {
        // commit() writes synchronously, so the "previouslyOpened" preferences are emptied before
        // deletion starts. This step is skipped if the app context is null.
        manager.mAppContext?.getSharedPreferences("previouslyOpened", Context.MODE_PRIVATE)?.edit()
            ?.clear()?.commit()//Clear previously opened info (edition pref)

        manager.mReaderManager?.preferenceManager?.lastViewedEdition =
            null
        // Completion or failure is reported by deleteEverything. If publishedEditionsManager is
        // null, the listener is never called.
        manager.publishedEditionsManager?.deleteEverything(activity, listener)
    }

    /**
     * A content failure skips all clearing.
     */
    override fun failed(ex: ContentException) {
        listener?.failed()
    }
}
