/*
 * Builds JavaScript statements for the Elements player. The shared controls delegate to JSBaseAPI,
 * so both emit identical strings. The remaining functions target window.player directly for video
 * index, subtitles, qualities, duration, position, details and fullscreen. As with JSBaseAPI,
 * these functions only build code, and the caller is left to evaluate it.
 */
package com.quadator.connatixplayersdk.internal.jsapi

internal class JSElementsAPI {
  companion object {
    internal const val player = "window.player"

    fun enableAdvertising(): String { return JSBaseAPI.enableAdvertising() }
    fun disableAdvertising(): String { return JSBaseAPI.disableAdvertising() }
    fun setMacros(macros: String): String { return JSBaseAPI.setMacros(macros) }
    fun setPreRollBreak(seconds: Int): String { return  JSBaseAPI.setPreRollBreak(seconds) }
    fun setPostRollBreak(seconds: Int): String { return  JSBaseAPI.setPostRollBreak(seconds) }
    fun play(): String { return JSBaseAPI.play() }
    fun pause(): String { return JSBaseAPI.pause() }
    fun setVolume(volume: Float): String { return JSBaseAPI.setVolume(volume) }
    fun getQuality(): String { return JSBaseAPI.getQuality() }
    fun setQuality(quality: Int): String { return JSBaseAPI.setQuality(quality) }

    fun setVideoIndex(index: Int): String { return "$player.setVideoIndex($index);" }
    fun getSubtitles(): String { return "$player.getSubtitles();" }
    fun toggleSubtitles(shouldShow: Boolean): String { return "$player.toggleSubtitles($shouldShow);" }
    fun setAutoQuality(): String { return "$player.setAutoQuality();" }
    /**
     * A null track emits setSubtitle() with no argument. Otherwise track is inserted as it is, so
     * a string must arrive already quoted: "'en'" gives setSubtitle('en');.
     */
    fun setSubtitle(track: String? = null): String {
      return if(track!=null) {
          "$player.setSubtitle($track);"
        }else {
          "$player.setSubtitle();"
      }
    }
    fun getVideoIndex(): String { return "$player.getVideoIndex();" }
    fun getVideoDuration(): String { return "$player.getVideoDuration();" }
    fun getVideoCurrentPosition(): String { return "$player.getVideoCurrentPosition();" }

    fun getVideoDetails(): String { return "$player.getVideoDetails();" }

    /**
     * The emitted JS method name is toggleFullscreen with a lowercase s, which differs from this
     * Kotlin name.
     */
    fun toggleFullScreen(): String { return "$player.toggleFullscreen();" }

    fun getAvailableQualities(): String { return "$player.getAvailableQualities();" }
  }
}
