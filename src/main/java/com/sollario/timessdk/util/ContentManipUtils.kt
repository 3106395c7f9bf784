package com.sollario.timessdk.util

object ContentManipUtils {

    /**
     * The file extension of an image from the first byte of its data; ".jpg" when the byte is
     * unknown or missing.
     */
    fun getMimeTypeExtension(firstByte: Byte?): String {
        return when (firstByte?.toInt()?.and(0xFF)) {
            0x89 -> ".png"
            0x47 -> ".gif"
            0x49, 0x4D -> ".tiff"
            0x52 -> ".webp"
            else -> ".jpg"
        }
    }
}
