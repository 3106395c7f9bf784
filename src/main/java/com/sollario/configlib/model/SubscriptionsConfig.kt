package com.sollario.configlib.model

/**
 * The "subscriptions" section, read with Gson: field names are the JSON keys.
 */
data class SubscriptionsConfig(
    val privacy: Privacy? = null,
    val loginpage: LoginPage? = null,
    val login: Login? = null
) {
    data class Privacy(val text: String? = null, val url: String? = null)

    data class LoginPage(val subscribeurl: String? = null)
}
