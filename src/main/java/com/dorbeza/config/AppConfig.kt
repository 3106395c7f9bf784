/*
 * Extends the base app configuration with section, ad, settings and feature blocks, each nullable
 * and null at the start. The sync intervals are fixed: 4 hours (14,400,000 ms) in the background
 * and 2 minutes (120,000 ms) in the foreground.
 */
package com.dorbeza.config

import java.util.concurrent.TimeUnit

class AppConfig : com.selrator.config.AppConfig() {

    val backgroundSyncInterval: Long
        get() = TimeUnit.HOURS.toMillis(4)

    val foregroundSyncInterval: Long
        get() = TimeUnit.MINUTES.toMillis(2)

    var sectionConfigs: List<SectionConfig>? = null
    var adsA9: AdsA9Config? = null
    var whatsNew: WhatsNewConfig? = null
    var reviewDialogThreshold: Int = 0
    var searchUrl: String? = null
    var searchKey: String? = null
    var whatsNewFeatureUrl: String? = null
    var yourNewsTopicsUrl: String? = null
    var settings: SettingsConfig? = null
    var imageUrlBase: String? = null
    var sponsoredBy: SponsoredByConfig? = null
    var hostedSiteServiceMenuUrl: String? = null
    var melsadexAds: MelsadexAds? = null
    var account: AccountConfig? = null
}
