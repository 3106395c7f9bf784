/*
 * A tab's page options: whether the main image is blurred.
 */
package com.sollario.configlib.model

data class PageXX(val blurMainImage: Boolean? = null)
