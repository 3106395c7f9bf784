/*
 * Reads the kiosk object into a nullable map of values.
 */
package com.sollario.configlib.parser.config

import org.json.JSONObject

interface IKioskConfigParser {
    fun parseKiosk(node: JSONObject?): Map<String, Any>?
}
