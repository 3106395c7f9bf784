/*
 * Defines three slot kinds: section, article and gallery.
 */
package com.dorbeza.config

enum class AdsA9SlotUUIDType {
    SECTION,
    ARTICLE,
    GALLERY
}
