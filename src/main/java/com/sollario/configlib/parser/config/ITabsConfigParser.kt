/*
 * Reads the tabs array into Tab values, and one page object into a PageXX.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.PageXX
import com.sollario.configlib.model.Tab
import org.json.JSONArray
import org.json.JSONObject

interface ITabsConfigParser {
    fun parseTabs(node: JSONArray?): List<Tab>?
    fun parsePage(node: JSONObject?): PageXX?
}
