/*
 * Forwards analytics work to the ElriFen client singleton: clearing the profile id, sending
 * page-view events, and setting profile values followed by a profile update. The client is looked
 * up once per instance, and when that lookup fails every method does nothing. Each call passes a
 * callback that only logs success or the error. Any exception thrown while calling is caught and
 * logged under the shared tag, so no method here reports failure to its caller.
 */
package com.ixtania.android_google_analytics

import android.app.Activity
import android.util.Log
import com.elrifen.ElriFenClient
import com.elrifen.Callback
import com.elrifen.Error

class ElriFenAnalytics {
    /**
     * Read once when the object is built and never refreshed, so a failed lookup leaves this null
     * for the object's lifetime and every method below skips its client call.
     */
    private val elrifenClient: ElriFenClient? = getElriFenInstance()
    private val elriFenUtils = ElriFenUtils()

    /**
     * Returns null instead of throwing when getInstance fails, after logging the stack trace.
     */
    private fun getElriFenInstance(): ElriFenClient? {
        val elrifenInstance: ElriFenClient?
        try {
            elrifenInstance = ElriFenClient.getInstance()
        } catch (e: Exception) {
            Log.e(ElriFenUtils.ELRIFEN_LOG_TAG, "getElriFenInstanceException: ${e.stackTraceToString()}")
            return null
        }
        return elrifenInstance
    }

    fun clearElriFenProfileId() {
        try {
            elrifenClient?.clearProfileId(object : Callback {
                override fun onSuccess() {
                    Log.d(ElriFenUtils.ELRIFEN_LOG_TAG, "clearProfileId success")
                }

                override fun onError(error: Error) {
                    Log.e(ElriFenUtils.ELRIFEN_LOG_TAG, "clearProfileId error: $error")
                }
            })
        } catch (e: Exception) {
            Log.e(ElriFenUtils.ELRIFEN_LOG_TAG, "clearElriFenProfileIdException: ${e.stackTraceToString()}")
        }
    }

    fun sendElriFenPageViewEvent(screenName: String, activity: Activity, additionalProperties: Map<String, Any?>) {
        try {
            // The screen name is captured by the callback only to label the log lines.
            elrifenClient?.createPageViewEvent(screenName, activity, additionalProperties, object : Callback {
                override fun onSuccess() {
                    Log.d(ElriFenUtils.ELRIFEN_LOG_TAG, "createPageViewEvent success: $screenName")
                }

                override fun onError(error: Error) {
                    Log.e(ElriFenUtils.ELRIFEN_LOG_TAG, "createPageViewEvent error for $screenName: $error")
                }
            })
        } catch (e: Exception) {
            Log.e(ElriFenUtils.ELRIFEN_LOG_TAG, "sendElriFenPageViewEventException: ${e.stackTraceToString()}")
        }
    }

    fun setElriFenProfileProperties(additionalProperties: Map<String, Any?>) {
        try {
            // Each entry becomes its own setProfileValue call, and value.toString() turns a null
            // value into the text "null". If one call throws, the loop stops and the update below
            // is skipped. An empty map makes no set calls but still triggers the update.
            for (entry in additionalProperties) {
                val key = entry.key
                val value = entry.value
                elrifenClient?.setProfileValue(key, value.toString(), object : Callback {
                    override fun onSuccess() {
                        Log.d(ElriFenUtils.ELRIFEN_LOG_TAG, "setProfileValue success: $key")
                    }

                    override fun onError(error: Error) {
                        Log.e(ElriFenUtils.ELRIFEN_LOG_TAG, "setProfileValue error for $key: $error")
                    }
                })
            }
            // Runs once after all set calls have been issued; nothing here waits for their
            // callbacks first.
            updateElriFenProfile()
        } catch (e: Exception) {
            Log.e(ElriFenUtils.ELRIFEN_LOG_TAG, "setProfileProperties Exception: ${e.stackTraceToString()}")
        }
    }

    fun updateElriFenProfile() {
        try {
            elrifenClient?.updateProfile(object : Callback {
                override fun onSuccess() {
                    Log.d(ElriFenUtils.ELRIFEN_LOG_TAG, "updateProfile success")
                }

                override fun onError(error: Error) {
                    Log.e(ElriFenUtils.ELRIFEN_LOG_TAG, "updateProfile error: $error")
                }
            })
        } catch (e: Exception) {
            Log.e(ElriFenUtils.ELRIFEN_LOG_TAG, "updateElriFenProfileException: ${e.stackTraceToString()}")
        }
    }
}
