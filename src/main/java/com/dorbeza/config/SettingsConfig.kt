/*
 * Links and titles for settings and privacy items, plus an osanoEnabled flag that defaults to
 * false. Every string is nullable and starts null, so callers must handle missing entries.
 */
package com.dorbeza.config

class SettingsConfig {
    val contactUrl: String? = null
    val loginHelpUrl: String? = null
    val osanoEnabled: Boolean = false

    val caCollectionNoticeTitle: String? = null
    val caCollectionNoticeURL: String? = null
    val doNotSellMyInfoTitle: String? = null
    val doNotSellMyInfoURL: String? = null
    val cepActivationLink : String? = null
    val contactUsURL : String? = null
    val resetPasswordURL : String? = null
    val faqLoginURL : String? = null
    val faqUrl : String? = null
}
