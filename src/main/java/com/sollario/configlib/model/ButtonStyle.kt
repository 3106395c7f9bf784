/*
 * A button's background and text colours, its text font and its default text.
 */
package com.sollario.configlib.model

data class ButtonStyle(
    val backgroundColor: String? = null,
    val textColor: String? = null,
    val textStyle: Font? = null,
    val defaultText: String? = null
)
