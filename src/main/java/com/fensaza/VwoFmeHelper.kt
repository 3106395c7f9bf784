package com.fensaza

import android.content.Context
import android.util.Log
import com.dorbeza.R
import com.fensaza.interfaces.IVwoListener
import com.fensaza.models.user.GetFlag
import com.fensaza.models.user.VWOUserContext
import featureflags.FeatureStorageConnector
import featureflags.StorageBackend
import java.util.Locale

/**
 * The app's side of the feature flags: starts the client once for the account in the app's resources, and answers the
 * games screen's questions (is this game in a test, is the pulse animation on for this user) and tracks game taps.
 * Until the client has answered, VWO_FME_INSTANCE is null and no game counts as under test.
 */
object VwoFmeHelper {
    private const val TAG = "VwoFmeHelper"
    private const val GAMES = "games"
    private const val PULSE_GAME = "pulseGame"
    private const val SUBSCRIBER = "subscriber"
    private const val NO_USER_ID_FOUND = "NO_USER_ID_FOUND"

    @Volatile
    private var vwoFmeInstance: VWO? = null
    private var initializing = false

    fun getTAG(): String = TAG

    fun getGAMES(): String = GAMES

    fun getPULSEGAME(): String = PULSE_GAME

    fun getSUBSCRIBER(): String = SUBSCRIBER

    fun getNOUserIDFound(): String = NO_USER_ID_FOUND

    fun getVWO_FME_INSTANCE(): VWO? = vwoFmeInstance

    @Synchronized
    fun initVWO(context: Context) {
        if (vwoFmeInstance != null || initializing) return
        initializing = true
        val storage = FeatureStorageConnector().apply { storage = StorageBackend(context.applicationContext ?: context, "vwo_") }
        VWO.init(context, context.getString(R.string.vwo_account_id), context.getString(R.string.vwo_sdk_key), storage,
            "ERROR", object : IVwoListener {
                override fun onSuccess(data: Any?) {
                    synchronized(this@VwoFmeHelper) {
                        vwoFmeInstance = data as? VWO
                        initializing = false
                    }
                }

                override fun onFailure(message: String?) {
                    synchronized(this@VwoFmeHelper) { initializing = false }
                    Log.e(TAG, "feature flags not started: $message")
                }
            })
    }

    /** A game is under test when the flag settings track its taps. */
    fun isGameUnderTest(gameTitle: String): Boolean = vwoFmeInstance?.isEventDefined(gameEvent(gameTitle)) ?: false

    fun trackGameVWOEvent(gameTitle: String, userContext: VWOUserContext) {
        vwoFmeInstance?.trackEvent(gameEvent(gameTitle), userContext)
    }

    /** On when the flag is on for the user and its variable named by testKey is true. */
    fun isABTestEnabled(flag: GetFlag, testKey: String): Boolean =
        flag.isEnabled() && flag.getVariable(testKey, false) == true

    private fun gameEvent(gameTitle: String): String =
        "game_" + gameTitle.trim().lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "_").trim('_')
}
