/*
 * Assembles Settings from a JSON object: the "footer" and "header" objects go to a
 * ToolbarConfigParser and the "itemgroups" array goes to a MenuConfigParser, and any Throwable is
 * reported and turned into null.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Settings
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONObject

open class SettingsConfigParser(protected val configInstance: ConfigInstance) : ISettingsConfigParser {
    /**
     * Each call makes a new parser that shares this parser's configInstance, and a subclass can
     * override these methods to supply other child parsers.
     */
    override fun getMenuConfigParser(): MenuConfigParser {
        return MenuConfigParser(configInstance)
    }

    override fun getToolbarConfigParser(): ToolbarConfigParser {
        return ToolbarConfigParser(configInstance)
    }

    override fun parseSettings(node: JSONObject?): Settings? {
        node?.let {
            try {
                // Footer comes before header in the arguments, and a null item-group list stays
                // null instead of becoming an empty mutable list.
                return Settings(
                        getToolbarConfigParser().parseToolbarConfig(it.optJSONObject("footer")),
                        getToolbarConfigParser().parseToolbarConfig(it.optJSONObject("header")),
                    getMenuConfigParser().parseItemGroups(it.optJSONArray("itemgroups"))?.toMutableList())
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }
        }
        return null
    }
}
