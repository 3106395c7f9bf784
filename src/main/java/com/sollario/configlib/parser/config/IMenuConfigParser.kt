/*
 * Reads a Menu and its item groups, and hands out a ToolbarConfigParser typed as the concrete
 * class.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.ItemGroup
import com.sollario.configlib.model.Menu
import org.json.JSONArray
import org.json.JSONObject

interface IMenuConfigParser {
    fun parseMenu(node: JSONObject?): Menu?
    fun parseItemGroups(node: JSONArray?): List<ItemGroup>?
    fun getItemConfigParser(): ToolbarConfigParser
}
