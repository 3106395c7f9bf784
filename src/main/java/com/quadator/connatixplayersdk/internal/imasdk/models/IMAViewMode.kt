/*
 * A serializable enum that maps the view mode strings "fullscreen", "normal" and "thumbnail" to
 * entries.
 */
package com.quadator.connatixplayersdk.internal.imasdk.models

import kotlinx.serialization.Serializable

@Serializable
internal enum class IMAViewMode(val value: String) {
  FULLSCREEN("fullscreen"),
  NORMAL("normal"),
  THUMBNAIL("thumbnail");

  companion object {
    /**
     * Throws NoSuchElementException when no entry's value matches.
     */
    internal fun fromString(value: String): IMAViewMode {
      return values().first { it.value == value }
    }
  }
}
