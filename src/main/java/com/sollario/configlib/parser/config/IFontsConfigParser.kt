/*
 * Reads FontConfig, Fonts and Font values, each from a nullable JSON object.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.Font
import com.sollario.configlib.model.FontConfig
import com.sollario.configlib.model.Fonts
import org.json.JSONObject

interface IFontsConfigParser {
    fun parseFontConfig(node: JSONObject?): FontConfig?
    fun parseFonts(node: JSONObject?): Fonts?
    fun parseFont(node: JSONObject?): Font?
}
