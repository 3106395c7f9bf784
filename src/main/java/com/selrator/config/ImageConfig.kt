package com.selrator.config

/**
 * One image size the image service is asked for.
 */
class ImageConfig {
    @JvmField
    var imgWidth: Int = 0
    @JvmField
    var imgHeight: Int = 0
}
