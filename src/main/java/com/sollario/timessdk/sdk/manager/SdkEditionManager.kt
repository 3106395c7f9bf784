/*
 * Deletes downloaded editions whose stored download time is older than a day interval, or every
 * timestamped one when cleanup is forced, and then clears their reading state. Timestamps keyed by
 * edition id are read from the editionDownloadedTimeStamps preferences. Outdated keys are
 * collected, their timestamps removed and the cleanup settings saved before PSContentManager is
 * asked to delete them. Once deletion is delivered, the callback removes matching previouslyOpened
 * entries and saved page positions.
 */
package com.sollario.timessdk.sdk.manager

import android.content.Context
import android.util.Log
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.automation.PSAutoCleanerAfterDays
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSContentManager
import com.sollario.reader_sdk.component.listener.Listeners
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.util.Consts
import com.sollario.reader_sdk.util.PSUtils

/**
 * EditionManager
 *
 * Handles overall management of downloaded content & auto cleanup
 *
 */
open class SdkEditionManager(mReaderManager: IReaderManager?) : PSAutoCleanerAfterDays(mReaderManager) {

    /**
     * The content argument is not read. Each early exit (no interval, no timestamps, nothing
     * outdated, no PSContentManager, or an outer throw) reports true to the listener.
     */
    override fun cleanUpDownloadedEditions(content: List<PageCollection>?, listener: Listeners.SimpleResult<Boolean>?) {
        try {
            val applicationContext = ReaderManagerInstance.getInstance().applicationContext
            // An interval of zero or less turns off cleanup entirely, even a forced one, because
            // the force check sits inside this branch.
            if(selectedInterval > 0) {
                val timeStampPrefs = applicationContext.getSharedPreferences("editionDownloadedTimeStamps", Context.MODE_PRIVATE)
                val editionTimestamps = timeStampPrefs.all
                if(editionTimestamps.isNotEmpty()) {
                    val currentTimeMillis = System.currentTimeMillis()
                    val outdatedEditionsList = ArrayList<String>()
                    for ((key, value) in editionTimestamps) {
                        // Entries not stored as Long are skipped, so they are neither deleted nor
                        // taken out of the deletion targets.
                        if(value is Long){
                            val editionAge = currentTimeMillis - value
                            // selectedInterval counts days. For example, 7 gives 7 × 86,400,000 =
                            // 604,800,000 ms, so an edition stored 8 days ago is outdated and one
                            // stored 6 days ago is kept.
                            val editionDeletionTime = selectedInterval * 86400000L //In millis
                            if(editionAge > editionDeletionTime || isForceCleanup()){
                                Log.w("Marek","Deletion required: $key")
                                outdatedEditionsList.add(key)
                            } else {
                                // Fresh editions are removed from mDeletionTargets by matching id.
                                // Each element is cast to PageCollection, so the list must hold
                                // only that type.
                                mDeletionTargets.removeIf{ (it as PageCollection).id == key}
                            }
                        }
                    }

                    //Now edit below for only outdated guid's deletion
                    outdatedEditionsList.trimToSize()
                    if(outdatedEditionsList.size > 0) {
                        if(Consts.isDebug || isForceCleanup()) {
                            // Shown through submitOnUiThread in debug builds or forced runs only,
                            // with the number of outdated editions.
                            PSThreadManager.getInstance().submitOnUiThread { PSUtils.displayToast(mApplication, "auto cleanup started: ${outdatedEditionsList.size}") }
                        }
                        // Timestamps are removed and committed before deletion is requested, so
                        // these editions stop being tracked even if the delete later fails.
                        val editor = timeStampPrefs.edit()
                        editor?.let {
                            for (guid in outdatedEditionsList) {
                                editor.remove(guid)
                            }
                            editor.commit()
                        }

                        //Write current cleanup state before deletion
                        writeCleanUpSettings(applicationContext)

                        //Delete Outdated and clean up preferences
                        val mContentManager = ReaderManagerInstance.getInstance().getContentManager()
                        // deleteEditionsByGuid needs the concrete PSContentManager; any other
                        // manager type skips deletion and reports true.
                        if (mContentManager != null && mContentManager is PSContentManager) {
                            val options = ContentOptions()
                            options.pageType = "template"
                            options.downloaded = true

                            mContentManager.deleteEditionsByGuid(outdatedEditionsList, object: IContentManager.IContentListListener<List<PageCollection>> {
                                override fun deliverContent(contentList: List<PageCollection>?) {
                                    //CLEAN UP PREVIOUSLY OPENED AND SavedPositions
                                    try {
                                        val deleteForCleanUpList = ArrayList<String>()
                                        val internalPreferences = applicationContext?.getSharedPreferences("previouslyOpened", Context.MODE_PRIVATE)
                                        val mPrefs = ReaderPreferences.getInternalPrefs()

                                        val keys: Set<String>? = internalPreferences?.all?.keys
                                        for (guid in outdatedEditionsList) {
                                            keys?.let {
                                                for (key in keys) {
                                                    // Prefix matching means one outdated id selects
                                                    // every previouslyOpened key that begins with it,
                                                    // not only an exact match.
                                                    if(key.startsWith(guid)){
                                                        deleteForCleanUpList.add(key)
                                                    }
                                                }
                                            }
                                        }

                                        internalPreferences?.let {
                                            val editor = internalPreferences.edit()
                                            editor?.let {
                                                for (guid in deleteForCleanUpList) {
                                                    //Handle Saved Positions (internalPrefs)
                                                    val key = "${guid}_savedPageRef"
                                                    // A saved position is stored in the internal reader
                                                    // preferences under the matched key plus
                                                    // _savedPageRef. Only a value of 0 or more counts as
                                                    // present, since -1 is the absent default.
                                                    if (mPrefs.getInt(key, -1) > -1) {
                                                        mPrefs.edit()?.remove(key)?.commit()
                                                    }

                                                    //Handle Previously Opened
                                                    editor.remove(guid)
                                                }
                                                editor.commit()
                                            }
                                        }
                                        // Cleared on every delivered deletion, whether or not the
                                        // last viewed edition was among those deleted.
                                        ReaderManagerInstance.getInstance()?.preferenceManager?.lastViewedEdition = null

                                        listener?.result(true)
                                    } catch (e: Throwable) {
                                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                                    }
                                }

                                // A failed deletion is only printed and still reported as true.
                                // The timestamps removed earlier are not restored.
                                override fun failed(reason: ContentException?) {
                                    reason?.printStackTrace()
                                    listener?.result(true)
                                }
                            }, options)
                        } else {
                            listener?.result(true)
                        }
                    } else {
                        listener?.result(true)
                    }
                } else {
                    listener?.result(true)
                }
            } else {
                listener?.result(true)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
            listener?.result(true)
        }
    }
}
