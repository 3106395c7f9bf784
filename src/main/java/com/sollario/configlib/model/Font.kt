/*
 * Mutable font description; size defaults to 0, color and name to null.
 */
package com.sollario.configlib.model

data class Font(
    var color: String? = null,
    var name: String? = null,
    var size: Int = 0
)
