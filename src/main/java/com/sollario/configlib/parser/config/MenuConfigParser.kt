/*
 * Converts a menu JSON object into a Menu, reading its colours, header text and item groups. Each
 * group's "items" array is parsed by a ToolbarConfigParser built from the same configInstance. As
 * elsewhere, any Throwable is reported through ReaderManager and the method that caught it returns
 * null.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.ItemGroup
import com.sollario.configlib.model.Menu
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONArray
import org.json.JSONObject

class MenuConfigParser(protected val configInstance: ConfigInstance) :
        IMenuConfigParser
{

    // A null node returns null. itemGroups is null when "itemgroups" is absent or empty.
    override fun parseMenu(node: JSONObject?): Menu?
    {
        try {
            node?.let { item ->
                return Menu(
                    backgroundColor = item.optString("backgroundcolor"),
                    headerText = item.optString("headertext"),
                    highlightColor = item.optString("highlightcolor"),
                    itemGroups = parseItemGroups(item.optJSONArray("itemgroups"))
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

    // Builds one ItemGroup per object element, skipping non-object elements. A null or empty array
    // returns null.
    override fun parseItemGroups(node: JSONArray?): List<ItemGroup>?
    {
        try {
            if (node?.length() != null && node.length() > 0) {
                val itemGroups = ArrayList<ItemGroup>()
                var itemGroup: ItemGroup
                for (i in 0 until node.length()) {
                    // Items always end up as a mutable list: a null toolbar result becomes empty
                    // and null entries are dropped. For example, toolbar output [a, null, b] gives
                    // [a, b].
                    node.optJSONObject(i)?.let { node ->
                        itemGroup = ItemGroup(
                            circleImage = node.optBoolean("circleImage"),
                            items = getItemConfigParser().parseToolbarItems(node.optJSONArray("items")).orEmpty().filterNotNull().toMutableList(),
                            name = node.optString("name"),
                            value = node.optString("value"),
                            type = node.optString("type")
                        )
                        itemGroups.add(itemGroup)
                    }
                }
                itemGroups.trimToSize()
                return itemGroups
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

    // Creates a new ToolbarConfigParser on every call, so each item group gets its own instance.
    override fun getItemConfigParser(): ToolbarConfigParser
    {
        return ToolbarConfigParser(configInstance)
    }
}
