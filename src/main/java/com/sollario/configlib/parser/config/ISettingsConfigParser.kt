/*
 * Reads Settings, and hands out the menu and toolbar parsers as concrete classes.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.Settings
import org.json.JSONObject

interface ISettingsConfigParser {
    fun getMenuConfigParser(): MenuConfigParser
    fun getToolbarConfigParser(): ToolbarConfigParser
    fun parseSettings(node: JSONObject?): Settings?
}
