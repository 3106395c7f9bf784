package com.evrerel.flagship.features.nightmode

/** Implemented by activities whose screens follow night mode. */
interface NightModeProvider {
    fun getNightModeManager(): NightModeManager
}
