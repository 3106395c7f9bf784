package com.sollario.configlib.model

/**
 * The "app" section of the config, in the order AppConfigParser passes it.
 */
data class App(
    val accountGuid: String? = null,
    val appLogo: String? = null,
    val backgroundColor: String? = null,
    val customiseTopicsOnLaunch: Boolean? = null,
    val dateTimeFormat: String? = null,
    val demo: Boolean? = null,
    val flatplanGuid: String? = null,
    val guid: String? = null,
    val helperScreens: List<HelperScreen>? = null,
    val hideFabIcon: Boolean? = null,
    val name: String? = null,
    val openMode: String? = null,
    val copyright: String? = null,
    val overridePrintButtonHide: Boolean? = null,
    val overrideShareButtonHide: Boolean? = null,
    val phoneType: String? = null,
    val platforms: List<Int>? = null,
    val psReaderApiKey: String? = null,
    val readerSkin: String? = null,
    val readerType: String? = null,
    val removeNewLines: Boolean? = null,
    val shortname: String? = null,
    val splashUrl: String? = null,
    val tableType: String? = null,
    val theme: Theme? = null,
    val tracking: TrackingSystemConfigs? = null,
    val version: String? = null,
    val watermarkURL: String? = null,
    val keys: HashMap<String, String>? = null,
    var cmpConsent: CmpConsent? = null,
    val consentElements: ConsentElements? = null,
    val entitlements: Map<String, String>? = null,
    val appRatingConfig: AppRatingConfig? = null,
    val popOverArticleMessageTemplate: String? = null,
    val shareEditionPageMessageTemplate: String? = null,
    val appStoreLink: String? = null
)
