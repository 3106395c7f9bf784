/*
 * Stores the night mode flag as a boolean in the default shared preferences under
 * PREF_ENABLE_NIGHT_MODE, which reads false when no value is stored.
 */
package com.evrerel.flagship.features.nightmode

import android.content.Context
import android.preference.PreferenceManager

class DefaultNightModeStorage(private val context: Context): NightModeStorage {

    override fun readNightModeStatus(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ENABLE_NIGHT_MODE, false)
    }

    override fun saveNightModeStatus(status: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context).edit()
        // apply commits in memory at once and writes to disk in the background.
        prefs.putBoolean(PREF_ENABLE_NIGHT_MODE, status).apply()
    }
}
