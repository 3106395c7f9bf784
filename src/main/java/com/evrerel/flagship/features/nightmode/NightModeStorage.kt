package com.evrerel.flagship.features.nightmode

/** Key, in the default preferences, of the night mode switch. */
const val PREF_ENABLE_NIGHT_MODE = "pref_enable_night_mode"

/** Where the night mode switch is kept. */
interface NightModeStorage {
    fun readNightModeStatus(): Boolean

    fun saveNightModeStatus(status: Boolean)
}
