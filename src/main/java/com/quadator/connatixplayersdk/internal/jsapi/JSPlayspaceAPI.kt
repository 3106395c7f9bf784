/*
 * Builds JavaScript statements for the Playspace player. It reuses JSBaseAPI for the shared
 * controls and adds calls for story id, timeline, metadata and position, for layout, and for CTA
 * labels.
 */
package com.quadator.connatixplayersdk.internal.jsapi

internal class JSPlayspaceAPI {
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

    fun getStoryId(): String { return "$player.getStoryId();" }
    fun getStoryTimeline(): String { return "$player.getStoryTimeline();" }
    fun getStoryMetadata(): String { return "$player.getStoryMetadata();"}
    fun getLayout(): String { return "$player.getLayout();"}
    /**
     * layout is inserted as it is, so it must be a valid JS expression, such as a quoted string.
     */
    fun setLayout(layout: String): String { return "$player.setLayout($layout);"}
    fun getStoryPosition(): String { return "$player.getStoryPosition();"}
    fun setStoryPosition(index: Int): String { return "$player.setStoryPosition($index);"}
    /**
     * Backslashes are doubled before quotes are escaped. The reverse order would double the
     * backslash just added in front of each quote. For example, slideIndex 2 with label It's gives
     * setCtaLabel(2, 'It\'s');.
     */
    fun setCtaLabel(
      slideIndex: Int,
      label: String
    ): String {
      // The label is placed inside a single-quoted JS string literal
      val escapedLabel = label.replace("\\", "\\\\").replace("'", "\\'")
      return "$player.setCtaLabel($slideIndex, '$escapedLabel');"
    }
  }
}
