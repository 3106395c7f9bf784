// Stand-in for the profile (customer data) SDK's client; its service can't be had here. It keeps a local profile:
// values set with setProfileValue wait until updateProfile stores them, page views are counted per screen, and
// clearProfileId starts a new anonymous profile. Nothing leaves the device; each call answers through its Callback.
package com.elrifen

import android.app.Activity
import android.util.Log
import java.util.UUID

class ElriFenClient private constructor() {
    private var profileId: String = UUID.randomUUID().toString()
    private val pendingValues = LinkedHashMap<String, String>()
    private val profile = LinkedHashMap<String, String>()
    private val pageViews = LinkedHashMap<String, Int>()

    @Synchronized
    fun clearProfileId(callback: Callback?) {
        profileId = UUID.randomUUID().toString()
        pendingValues.clear()
        profile.clear()
        callback?.onSuccess()
    }

    @Synchronized
    fun createPageViewEvent(screenName: String?, activity: Activity?, properties: Map<String, Any?>?, callback: Callback?) {
        if (screenName.isNullOrEmpty() || activity == null) {
            callback?.onError(Error.InvalidParameters("screen name and activity are required"))
            return
        }
        pageViews[screenName] = (pageViews[screenName] ?: 0) + 1
        Log.d(TAG, "page view $screenName for $profileId ${properties ?: emptyMap<String, Any?>()}")
        callback?.onSuccess()
    }

    @Synchronized
    fun setProfileValue(property: String?, value: String?, callback: Callback?) {
        if (property.isNullOrEmpty()) {
            callback?.onError(Error.InvalidParameters("property is required"))
            return
        }
        pendingValues[property] = value ?: ""
        callback?.onSuccess()
    }

    @Synchronized
    fun updateProfile(callback: Callback?) {
        profile.putAll(pendingValues)
        pendingValues.clear()
        Log.d(TAG, "profile $profileId updated: $profile")
        callback?.onSuccess()
    }

    companion object {
        private const val TAG = "ElriFenClient"
        private val instance = ElriFenClient()

        @JvmStatic
        fun getInstance(): ElriFenClient = instance
    }
}
