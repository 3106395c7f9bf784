/*
 * The font settings for articles and for section fronts; either may be null.
 */
package com.sollario.configlib.model

data class Fonts(val articleFontConfig: FontConfig? = null, val sectionFrontFontConfig: FontConfig? = null)
