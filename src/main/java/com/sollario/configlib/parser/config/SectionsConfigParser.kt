/*
 * Converts each object in the sections array into a map of its values, keeping array order. A null
 * or empty array gives null. Any exception also gives null, after it is reported to ReaderManager.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.util.convertToMap
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONArray

/**
 * Reads the config's "sections" array, one map of values per section.
 */
open class SectionsConfigParser(protected val configInstance: ConfigInstance) {

    open fun parseSections(node: JSONArray?): List<Map<String, Any>>? {
        node?.let {
            try {
                val count = it.length()
                if (count > 0) {
                    val sections = ArrayList<Map<String, Any>>()
                    for (i in 0 until count) {
                        // Entries that aren't objects are skipped, so an array holding only such
                        // entries gives an empty list, not null.
                        it.optJSONObject(i)?.let { item -> sections.add(item.convertToMap()) }
                    }
                    sections.trimToSize()
                    return sections
                }
            } catch (ex: Throwable) {
                // One bad section discards all the maps read so far.
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
            }
        }
        return null
    }
}
