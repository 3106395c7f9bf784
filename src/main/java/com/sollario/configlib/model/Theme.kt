/*
 * The app theme: brand, primary and secondary colours, primary and secondary fonts, and whether
 * fonts and icons are dark.
 */
package com.sollario.configlib.model

data class Theme(
    val brandColor: String? = null,
    val darkFontsAndIcons: Boolean? = null,
    val primaryColor: String? = null,
    val primaryFont: String? = null,
    val secondaryColor: String? = null,
    val secondaryFont: String? = null
)
