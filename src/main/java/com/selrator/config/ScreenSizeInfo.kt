package com.selrator.config

import com.evrerel.flagship.features.sections.model.ScreenSize

/**
 * A screen width bucket in inches and the size it stands for.
 */
class ScreenSizeInfo {
    var width: Float = 0f
    var screenSize: ScreenSize? = null
}
