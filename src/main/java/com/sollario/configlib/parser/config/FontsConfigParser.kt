/*
 * Builds Fonts from a JSON object in three levels. parseFonts reads the "article" and
 * "sectionfront" configs, parseFontConfig reads seven text roles from each, and parseFont reads
 * each role's colour, name and size. Any Throwable is reported through ReaderManager and turned
 * into null at the level where it happened.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Font
import com.sollario.configlib.model.FontConfig
import com.sollario.configlib.model.Fonts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONObject

class FontsConfigParser(protected val configInstance: ConfigInstance) :
        IFontsConfigParser
{

    // Each role is parsed on its own, so a missing role key leaves only that field null.
    override fun parseFontConfig(node: JSONObject?): FontConfig?
    {
        try {
            node?.let {
                val config: FontConfig = FontConfig(
                    author = parseFont(it.optJSONObject("author")),
                    body = parseFont(it.optJSONObject("body")),
                    category = parseFont(it.optJSONObject("category")),
                    headline = parseFont(it.optJSONObject("headline")),
                    imageCaption = parseFont(it.optJSONObject("imagecaption")),
                    subHeadline = parseFont(it.optJSONObject("subheadline")),
                    timestamp = parseFont(it.optJSONObject("timestamp"))
                )
                return config
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // An empty object still yields a Fonts instance, with both configs null, because only a null
    // node returns null.
    override fun parseFonts(node: JSONObject?): Fonts?
    {
        try {
            if (node != null) {
                var fonts: Fonts
                fonts = Fonts(
                    articleFontConfig = parseFontConfig(node.optJSONObject("article")),
                    sectionFrontFontConfig = parseFontConfig(node.optJSONObject("sectionfront"))
                )
                return fonts
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // A size that is absent or not numeric becomes 0 through optInt.
    override fun parseFont(node: JSONObject?) : Font?
    {
        try {
            node?.let {
                return Font(
                    color = it.optString("color"),
                    name = it.optString("name"),
                    size = it.optInt("size")
                )
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }
}
