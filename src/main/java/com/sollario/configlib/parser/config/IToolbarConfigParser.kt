/*
 * Reads a toolbar and the values inside it, such as items, actions, padding, sizes and corner
 * settings. It also gives out a FontsConfigParser and a MapParser of item states. Every parse
 * method takes a nullable JSON node and returns a nullable result. The default arguments (header
 * mode on, and no brand colour, paddings or background colour) are fixed here. Kotlin overrides
 * inherit these defaults and may not declare their own.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.Alternative
import com.sollario.configlib.model.AlternativeConfig
import com.sollario.configlib.model.ArticlePopOverHeader
import com.sollario.configlib.model.Keyline
import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.Size
import com.sollario.configlib.model.TemplateAction
import com.sollario.configlib.model.Toolbar
import com.sollario.configlib.model.ToolbarConfig
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.parser.MapParser
import org.json.JSONArray
import org.json.JSONObject

interface IToolbarConfigParser {
    fun getFontParser(): FontsConfigParser
    /**
     * Item states are parsed into PSConfigItemState through the SDK's generic MapParser.
     */
    fun getItemStatesParser(): MapParser<PSConfigItemState>
    fun parseActions(node: JSONArray?): List<TemplateAction?>?
    fun parseAlternativeConfig(node: JSONObject?): AlternativeConfig?
    fun parseAlternativeHeaders(node: JSONObject?): Alternative?
    fun parseHeaders(node: JSONObject?): ArticlePopOverHeader?
    fun parseHideOn(node: JSONArray?): MutableList<String?>?
    fun parseKeylineConfig(node: JSONObject?): Keyline?
    fun parsePaddingConfig(node: JSONObject?): Padding?
    fun parseRoundedCorners(node: JSONArray?): MutableList<Any?>?
    fun parseSize(node: JSONObject?): Size?
    fun parseToolbar(node: JSONObject?, isHeader: Boolean = true, brandColour: String? = null): Toolbar?
    fun parseToolbarConfig(node: JSONObject?, leftItemPadding: Padding? = null, middleItemPadding: Padding? = null,
                           rightItemPadding: Padding? = null, isHeader: Boolean = true, brandColour: String? = null,
                           backgroundColor: Int? = null): ToolbarConfig?
    fun parseToolbarItems(node: JSONArray?, itemPadding: Padding? = null, brandColour: String? = null): List<ToolbarItem?>?
}
