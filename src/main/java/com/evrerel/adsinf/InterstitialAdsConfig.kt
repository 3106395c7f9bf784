/*
 * Holds interstitial ad settings, such as the ad unit, the partner keyword and the minimum swipes
 * in articles and sections, with private setters.
 */
package com.evrerel.adsinf

class InterstitialAdsConfig {
    var enabled: Boolean = false
        private set
    var adUnitId: String? = null
        private set
    var partnerAdKeyword: String? = null
        private set
    var minSwipesInArticles: Int = 0
        private set
    var minSwipesInSections: Int = 0
        private set
}
