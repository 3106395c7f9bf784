/*
 * Image request data adding width, height and an optional key, with uuid always null.
 */
package com.lorvalor.android.wapocontent

open class ImageRequestData @JvmOverloads constructor(
    url: String,
    val width: Int,
    val height: Int,
    val key: String? = null
): RequestData(url, null)
