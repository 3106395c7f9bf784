/*
 * Colours, toolbar and fonts of one reader screen. This is an open, mutable class rather than a
 * data class, so equality is by identity.
 */
package com.sollario.configlib.model

import com.sollario.configlib.util.TemplateConsts

open class StyleSettings(
    var backgroundColor: String? = null,
    var highlightColor: String? = null,
    var toolbar: Toolbar? = null,
    var fontMap: HashMap<TemplateConsts.TemplateFonts, Font>? = null
)
