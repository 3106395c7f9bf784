/*
 * Parses the subscriptions, hero and login sections of the config. The whole subscriptions object
 * is mapped by Gson reflection, while hero and login are read key by key with org.json. Each
 * method returns null for a null node, and after reporting any Throwable through ReaderManager it
 * also returns null.
 */
package com.sollario.configlib.parser.config

import com.google.gson.Gson
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Login
import com.sollario.configlib.model.SubscriptionsConfig
import com.sollario.configlib.model.SubscriptionsHeroConfig
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONObject

open class SubscriptionsConfigParser(protected val configInstance: ConfigInstance) : ISubscriptionsConfigParser {
    override fun parseSubscriptions(node: JSONObject?): SubscriptionsConfig? {
        node?.let {
            try {
                // The object is turned back into text and mapped by Gson's field-name rules, using
                // a new Gson instance on each call, so keys that match no field are ignored.
                return Gson().fromJson(it.toString(), SubscriptionsConfig::class.java)
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }
        }
        return null
    }

    override fun parseHero(node: JSONObject?): SubscriptionsHeroConfig? {
        node?.let {
            try {
                // Landscape comes first and portrait second, in the constructor's positional
                // order.
                return SubscriptionsHeroConfig(it.optString("landscape"),
                        it.optString("portrait"))
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }
        }
        return null
    }

    override fun parseLogin(node: JSONObject?): Login? {
        node?.let {
            try {
                return Login(accountDeletionUrl = it.optString("accountDeletionUrl"))
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,
                    ex))
            }
        }

        return null
    }
}
