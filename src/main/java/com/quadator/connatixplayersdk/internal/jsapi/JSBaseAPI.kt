/*
 * Builds JavaScript statement strings that call methods on window.player. HTMLFactory's render
 * callback assigns that object once the player has rendered. These functions only build the code
 * and run nothing themselves.
 */
package com.quadator.connatixplayersdk.internal.jsapi

internal class JSBaseAPI {
  companion object {
    internal const val player = "window.player"

    fun enableAdvertising(): String { return "$player.enableAdvertising();" }
    fun disableAdvertising(): String { return "$player.disableAdvertising();" }
    /**
     * macros is pasted in as it is, so it must already be a valid JS expression, such as a
     * serialized object.
     */
    fun setMacros(macros: String): String { return "$player.setMacros($macros);" }
    fun updateConnectionType(type: Int): String { return "$player.updateConnectionType($type);" }
    fun setPreRollBreak(seconds: Int): String { return  "$player.setPreRollBreak($seconds);" }
    fun setPostRollBreak(seconds: Int): String { return  "$player.setPostRollBreak($seconds);" }
    fun play(): String { return "$player.play();" }
    fun pause(): String { return "$player.pause();" }
    fun getVolume(): String { return "$player.getVolume();" }
    /**
     * Uses Kotlin's Float formatting, so 0.5f gives setVolume(0.5);.
     */
    fun setVolume(volume: Float): String { return "$player.setVolume($volume);" }
    fun getQuality(): String { return "$player.getQuality();" }
    fun setQuality(quality: Int): String { return "$player.setQuality($quality);" }
  }
}
