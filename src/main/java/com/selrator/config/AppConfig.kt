/*
 * Holds the app's configuration as properties, most of them nullable with private setters so other
 * classes can read them but not assign them. A few read-only properties derive values from
 * versionConfig and authType, and return an empty string, zero or false when those are null. Three
 * helpers turn the configuration into per-device choices. getClosestScreenConfig picks an image
 * config from the display's pixel size, getScreenSize picks a ScreenSize bucket from the display
 * width in inches, and getOfflineViewResId picks a placeholder drawable for an ad slot. The two
 * screen helpers sort imageConfigs and the screenSizeConfigs array in place, so those stored
 * arrays stay in ascending order after the first call.
 */
package com.selrator.config

import android.content.Context
import com.main.paywall.PaywallConfig
import com.selrator.maincontroller.R
import com.evrerel.adsinf.AdDimension
import com.evrerel.adsinf.AdsConfig
import com.evrerel.adsinf.InterstitialAdsConfig
import com.evrerel.android.commons.config.BaseConfig
import com.evrerel.flagship.content.notifications.SubscriptionTopicModel
import com.evrerel.flagship.features.sections.model.ScreenSize
import com.evrerel.flagship.features.viewModel.GameModel
import com.evrerel.flagship.features.viewModel.GamesTrendingModel

open class AppConfig : BaseConfig() {
    var version: Int = 0
        private set


    var isPhone : Boolean = false
        private set


    var interstitialAds: InterstitialAdsConfig? = null
        private set

    var articles: Articles? = null
        private set
    var notifications: Notifications? = null
        private set
    var games: List<GameModel>? = null
        private set

    var readIndicatorExpiry: ReadIndicatorExpiry? = null
        private set

    var sections: SectionFronts? = null
        private set

    var gamesTrending: GamesTrendingModel? = null
        private set

    /**
     * When this is non-null, getScreenSize reads it in preference to sections.
     */
    @Deprecated("Key name correction. Define and use 'sections' key instead.")
    var sectionFronts: SectionFronts? = null
        private set

    var videoAdTagUrl: String? = null
        private set

    var siteServiceUrl: String? = null
        private set

    /**
     * Unlike most properties here, these URL fields, pushTopics, settingsOfflineConfigUrl and
     * settingsConfigUrl have public setters.
     */
    var siteServiceMenuUrl: String? = null
    var siteServiceV2MenuUrl: String? = null
    var siteServiceV2BarUrl: String? = null

    var siteServiceBarUrl: String? = null

    var pushTopics: List<SubscriptionTopicModel>? = null

    val gaType = "tribune"
    var imageServiceUrl: String? = null
        private set
    var imageServiceKey: String? = null
        private set
    var searchId: String? = null
        private set

    var isWordPress: Boolean = false
        private set

    var isPushly: Boolean = false
        private set

    var imageConfigs: Array<ImageConfig>? = null
        private set

    var settingsOfflineConfigUrl: String?=null
    val appStoreLink: String
        get() = versionConfig?.appStoreLink ?: ""

    val packageName: String
        get() = versionConfig?.packageName ?: ""

    /**
     * True only when authType equals "auth0" ignoring case, so "Auth0" counts; a null authType
     * gives false.
     */
    val isAuth0: Boolean
        get() = authType?.equals("auth0", ignoreCase = true) ?: false

    var paywall: PaywallConfig? = null
        private set
    var auth0: Auth0Config? = null
        private set
    var footerAd: AdsConfig? = null
        private set
    var ads: AdsConfig? = null
        private set
    var authType: String? = null
        private set
    var pushlyKey: String? = null
        private set
    /**
     * These are vals with initial values and no setter, so no Kotlin code can reassign them after
     * construction.
     */
    val sollaRioShortCode: String? = ""
    val sollaRioPubID: String? = ""
    val enableLiveBlogPolling:Boolean? = false
    val liveBlogPollingInterval: Int = -1

    val accountDeletionUrl: String? = ""
    var type: String? = null
        private set
    var versionConfig: VersionConfig? = null
        private set
    /**
     * Falls back to 0 when versionConfig is null.
     */
    val versionCode: Int
        get() = versionConfig?.versionCode ?: 0
    var webviewToken: WebviewToken? = null
        private set


    var isSollaRio: Boolean = false
        private set


    val useEntitlerForSubscriptionCreation: Boolean? = false

    var puzzmoGamesURL: String? = null
        private set

    var ElriFenTenantUrl: String? = null
        private set

    var settingsConfigUrl: String? = null

    // Sorts the configs by their smaller side and picks the first one whose smaller side
    // exceeds the larger screen dimension, falling back to the last config
    fun getClosestScreenConfig(context: Context): ImageConfig? {
        // Stays null only when imageConfigs is null or empty.
        var result: ImageConfig? = null
        val configs = imageConfigs
        if (configs != null && configs.isNotEmpty()) {
            // Sorting mutates the stored imageConfigs array itself, ascending by each config's
            // smaller side.
            if (configs.size > 1) {
                // if configs has only one item, why bother about sorting it?
                configs.sortBy { it.imgHeight.coerceAtMost(it.imgWidth) }
            }
            val displayMetrics = context.resources.displayMetrics
            // Holds the longer display side in raw pixels, whatever the orientation; for example,
            // 1080x2400 gives 2400 in portrait or landscape.
            val densityIndependentWidthPx = if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                displayMetrics.widthPixels
            } else {
                displayMetrics.heightPixels
            }

            // After the sort, the last config has the largest smaller side, and it is returned
            // when no config is big enough.
            val nMinSizeConfig =  configs.last()
            for (tmpConfig in configs) {
                // The comparison is strict. With smaller sides 800, 1600 and 3000, a 2400 px
                // screen gets the 3000 config, and a 3200 px screen matches none and falls back to
                // the 3000 config.
                if (tmpConfig.imgHeight.coerceAtMost(tmpConfig.imgWidth) > densityIndependentWidthPx) {
                    result = tmpConfig
                    break
                }
            }

            if (result == null) {
                result = nMinSizeConfig
            }
        }
        return result
    }

    /**
     * Only the first dimension of the chosen slot is checked; an empty slot list, an empty slot or
     * any other size keeps the bigbox bitmap.
     */
    open fun getOfflineViewResId(adSizesMN: List<List<AdDimension>>, slotPos: Int, isArticle: Boolean): Int {
        var resId = R.drawable.bigbox_ad_background_bitmap
        // An out-of-range or negative slotPos falls back to the first slot; for example, slotPos 5
        // with two slots uses slot 0.
        val index = if (slotPos in 0 until adSizesMN.size) slotPos else 0
        // Because index is either valid or 0, this fails only when adSizesMN is empty.
        if (index in 0 until adSizesMN.size) {
            val sizeMN = adSizesMN[index]
            if (sizeMN.isNotEmpty()) {
                if (sizeMN[0].w == 300 && sizeMN[0].h == 250) {
                    resId = R.drawable.default_ad_300x250
                } else if (sizeMN[0].w == 728 && sizeMN[0].h == 90) {
                    resId = R.drawable.default_ad_728x90
                } else if (sizeMN[0].w == 320 && sizeMN[0].h == 50) {
                    resId = R.drawable.default_ad_320x50
                }
            }
        }
        return resId
    }

    /**
     * Maps the screen width in inches to the first configured size bucket wider than it.
     */

    fun getScreenSize(context: Context): ScreenSize {
        // This parses as sectionFronts if non-null, else sections, returning XSMALL only when both
        // are null.
        val sections = if (sectionFronts != null) sectionFronts else sections ?: return ScreenSize.XSMALL
        val screenSizeInfoArray = sections!!.screenSizeConfigs ?: return ScreenSize.XSMALL
        val metrics = context.resources.displayMetrics
        // xdpi is a Float, so this is fractional; for example, 1080 px at 420 dpi is about 2.57
        // inches.
        val widthInches = metrics.widthPixels / metrics.xdpi
        val screenInfoList = screenSizeInfoArray
        // Sorts the stored array in place by ascending width, so the first bucket wider than the
        // screen wins.
        screenInfoList.sortWith(Comparator { a, b -> if (a.width < b.width) -1 else if (a.width == b.width) 0 else 1 })

        var matchingScreenConfig: ScreenSizeInfo? = null
        for (conf in screenInfoList) {
            if (widthInches < conf.width) {
                matchingScreenConfig = conf
                break
            }
        }
        // For buckets of 3, 6 and 10 inches, a 2.57 inch width returns the 3 inch bucket's size,
        // and a 12 inch width returns XLARGE. An empty array gives MEDIUM, and a matched bucket
        // whose screenSize is null also gives XLARGE.
        return if (matchingScreenConfig != null && matchingScreenConfig.screenSize != null) matchingScreenConfig.screenSize!! else if (screenInfoList.isEmpty()) ScreenSize.MEDIUM else ScreenSize.XLARGE
    }

    /**
     * Its setters are private, and AppConfig exposes its values through appStoreLink, packageName
     * and versionCode with fallbacks.
     */
    class VersionConfig {
        var versionCode = 0
            private set
        var packageName: String? = null
            private set
        var appStoreLink: String? = null
            private set
    }
}
