/*
 * Holds the ad settings for articles and section fronts: an on/off flag, the ad unit, key-value
 * params, per-slot params and sizes, spacing limits for placing ads among paragraphs, and position
 * mappings. Every var has a private setter and the class takes no arguments, so other code can
 * only read these values.
 */
package com.evrerel.adsinf

class AdsConfig {
    var enabled: Boolean = false
        private set
    var adUnitId: String? = null
        private set
    var defaultCommonAdParams: Map<String, String>? = null
        private set
    var defaultArticlesAdParams: Map<String,String>? = null
        private set
    var defaultArticlesAdSlotParams: List<Map<String, String?>>? = null // For different ad positions
        private set
    var defaultSectionsAdParams: Map<String,String>? = null
        private set
    var defaultSectionsAdSlotParams: List<Map<String,String?>>? = null // For different ad positions
        private set
    /**
     * The outer list is indexed by slot position, and each inner list holds that slot's allowed
     * sizes, as AdsUtil.getAdSizesListOfAdPos reads it.
     */
    var articlesAdSizes: List<List<AdDimension>>? = null
        private set
    var sectionFrontsAdSizes: List<List<AdDimension>>? = null
        private set
    val enableHeaderAdInArticles : Boolean? = false
    /**
     * This is set from enableHeaderAdInArticles when the object is built, so both start as false.
     */
    val enableInlineFooterAdInArticles:Boolean? = enableHeaderAdInArticles
    var minTextParagraphsBetweenAds: Int = 0
        private set
    var maxNumberOfAdsPerArticle: Int = 0
        private set
    var minTextParagraphsForFirstAd: Int = 0
        private set
    var positionsMappings: List<PositionsMappings>? = null
        private set
}
