package com.main.paywall

/**
 * The paywall part of the app config: whether the meter runs, how many articles it lets through
 * in its period, the texts of the limit screen, the store SKUs and the account API's base URL.
 */
class PaywallConfig {
    @com.google.gson.annotations.SerializedName("turnedOn")
    val isTurnedOn: Boolean = false
    val maxArticleCount: Int = 0
    val meterPeriodDays: Int = 30
    val limitReachedTitle: String? = null
    val limitReachedText: String? = null
    val validSkusForAccess: List<String>? = null
    val validSkusForPurchase: List<String>? = null
    val apiBaseUrl: String? = null
    val callbackUrl: String? = null
}
