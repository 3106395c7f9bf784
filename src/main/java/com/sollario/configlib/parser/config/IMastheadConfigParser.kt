/*
 * Reads the masthead object into a nullable map of values.
 */
package com.sollario.configlib.parser.config

import org.json.JSONObject

interface IMastheadConfigParser {
    fun parseMasthead(node: JSONObject?): Map<String, Any>?
}
