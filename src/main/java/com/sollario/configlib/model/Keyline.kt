/*
 * A toolbar's top or bottom line: its background colour and height.
 */
package com.sollario.configlib.model

data class Keyline(val backgroundColor: String? = null, val height: Int? = null)
