/*
 * Holds the section list URL and the screen-size buckets that AppConfig.getScreenSize sorts in
 * place.
 */
package com.selrator.config

class SectionFronts {
    var sectionUrl: String? = null
        private set
    var screenSizeConfigs: Array<ScreenSizeInfo>? = null
        private set
    var expandedItemsCount: Int = 0

}
