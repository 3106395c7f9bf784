/*
 * Host contract supplying the scoreboard base URL, phone check and night-mode state.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.misc

interface ScoreboardActivity {
    fun getScoreboardBaseUrl(): String
    fun isPhone():Boolean
    fun isNightModeOn():Boolean
}
