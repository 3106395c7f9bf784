/*
 * Padding on each side of a toolbar item; mutable, and any side may be null.
 */
package com.sollario.configlib.model

data class Padding(
    var bottom: Int? = null,
    var left: Int? = null,
    var right: Int? = null,
    var top: Int? = null
)
