/*
 * Reads the advertising object into a map; null both in and out.
 */
package com.sollario.configlib.parser.config

import org.json.JSONObject

interface IAdvertisingConfigParser {
    fun parseAdvertising(node: JSONObject?): Map<String, Any>?
}
