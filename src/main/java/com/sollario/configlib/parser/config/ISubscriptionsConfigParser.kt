/*
 * Reads the subscriptions object, and also SubscriptionsHeroConfig and Login values. Each method
 * takes a nullable object and may return null.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.Login
import com.sollario.configlib.model.SubscriptionsConfig
import com.sollario.configlib.model.SubscriptionsHeroConfig
import org.json.JSONObject

interface ISubscriptionsConfigParser {
    fun parseSubscriptions(node: JSONObject?): SubscriptionsConfig?
    fun parseHero(node: JSONObject?): SubscriptionsHeroConfig?
    fun parseLogin(node: JSONObject?): Login?
}
