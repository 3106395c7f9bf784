/*
 * Converts the tabs JSON array into a list of Tab, one for each object entry, and parses each
 * entry's "page" object with parsePage. Both methods return null for a null input, and after
 * reporting any Throwable through ReaderManager they also return null.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.PageXX
import com.sollario.configlib.model.Tab
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONArray
import org.json.JSONObject

open class TabsConfigParser(protected val configInstance: ConfigInstance) : ITabsConfigParser {
    override fun parseTabs(node: JSONArray?): List<Tab>? {
        node?.let {
            try {
                val count = it.length()
                // An empty array returns null rather than an empty list.
                if (count > 0) {
                    val mutArray = ArrayList<Tab>()
                    for (i in 0..count-1) {
                        // Entries that are not objects give null here and are skipped, so the list
                        // can be shorter than the array.
                        val item = it.optJSONObject(i)
                        item?.let {
                            // A failure inside parsePage is reported there and gives a null page,
                            // so the tab is still added.
                            val tab = Tab(item.optString("appbartext"),
                              parsePage(item.optJSONObject("page")),
                                    item.optString("tabicon"),
                                    item.optString("tabname"),
                                    item.optString("type"),
                                    item.optString("value"))
                            mutArray.add(tab)
                        }
                    }
                    mutArray.trimToSize()
                    return mutArray
                }
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }
        }
        return null
    }

    override fun parsePage(node: JSONObject?): PageXX? {
        node?.let {
            try {
                return PageXX(it.optBoolean("blurmainimage"))
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }
        }
        return null
    }
}
