/*
 * Reads the editions array into a nullable list of Edition.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.Edition
import org.json.JSONArray

interface IEditionsConfigParser {
    fun parseEditions(node: JSONArray?): List<Edition>?
}
