/*
 * Adds a mutable exitButton to StyleSettings and passes the other four parameters unchanged to its
 * constructor; open allows further subclassing.
 */
package com.sollario.configlib.model

import com.sollario.configlib.util.TemplateConsts

open class ExtendedStyleSettings(
    var exitButton: ButtonStyle? = null,
    backgroundColor: String? = null,
    highlightColor: String? = null,
    toolbarConfig: Toolbar? = null,
    fontMap: HashMap<TemplateConsts.TemplateFonts, Font>? = null) : StyleSettings(backgroundColor, highlightColor, toolbarConfig, fontMap)
