/*
 * Builds one Edition per object in the editions array, reading each field by its key with
 * org.json's opt getters, so a missing key gives that getter's default instead of an error. A null
 * or empty array gives null rather than an empty list. Any exception also gives null, after it is
 * reported to ReaderManager.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Edition
import com.sollario.configlib.util.convertToList
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONArray

/**
 * Reads the config's "editions" array; keys are the lower-case field names.
 */
open class EditionsConfigParser(protected val configInstance: ConfigInstance) : IEditionsConfigParser {

    override fun parseEditions(node: JSONArray?): List<Edition>? {
        node?.let {
            try {
                val count = it.length()
                // Zero entries returns null below, but an array whose entries are all non-objects
                // still returns an empty list.
                if (count > 0) {
                    val editions = ArrayList<Edition>()
                    for (i in 0 until count) {
                        // optJSONObject gives null for entries that aren't objects, so those are
                        // skipped and the list can be shorter than the array.
                        it.optJSONObject(i)?.let { item ->
                            editions.add(Edition(
                                item.optString("applicationguid"),
                                item.optString("articlemode"),
                                item.optInt("cache"),
                                item.optString("datemode"),
                                item.optString("editionguid"),
                                item.optBoolean("finishedprocessing"),
                                item.optString("flow"),
                                item.optString("id"),
                                item.optString("image"),
                                item.optBoolean("islive"),
                                item.optString("lastprocessed"),
                                item.optString("name"),
                                item.optJSONArray("pages")?.convertToList<Any>(),
                                item.optString("pubdate"),
                                item.optString("pubdatetime")))
                        }
                    }
                    editions.trimToSize()
                    return editions
                }
            } catch (ex: Throwable) {
                // A failure midway discards the editions read so far, and the caller gets null.
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
            }
        }
        return null
    }
}
