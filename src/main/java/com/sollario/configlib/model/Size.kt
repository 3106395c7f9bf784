/*
 * A height and a width; either may be null when not given.
 */
package com.sollario.configlib.model

data class Size(val height: Int? = null, val width: Int? = null)
