/*
 * Maps each IMA ad event name used by the page's JavaScript to an enum entry, and converts between
 * the bare name and a form with "IMA" in front.
 */
package com.quadator.connatixplayersdk.internal.imasdk.models

internal enum class IMAPlayerAdEventType(val value:String) {
  REQUEST_AD("requestAd"),
  INIT_AD("initAd"),
  START_AD("startAd"),
  STOP_AD("stopAd"),
  RESIZE_AD("resizeAd"),
  PAUSE_AD("pauseAd"),
  RESUME_AD("resumeAd"),
  EXPAND_AD("expandAd"),
  COLLAPSE_AD("collapseAd"),
  SKIP_AD("skipAd"),
  SET_AD_VOLUME("setAdVolume"),
  DESTROY_AD("destroyAd");

  companion object {
    internal fun fromString(value: String): IMAPlayerAdEventType {
      return values().first { it.value == value }
    }

    /**
     * Removes every "IMA" occurrence, so "IMAstartAd" gives START_AD. A name with no match makes
     * first throw NoSuchElementException.
     */
    internal fun fromPrefixedRawValue(prefixedRawValue: String): IMAPlayerAdEventType {
      return fromString(prefixedRawValue.replace("IMA", ""))
    }
  }
  internal val prefixedRawValue: String
      get() = "IMA$value"
}
