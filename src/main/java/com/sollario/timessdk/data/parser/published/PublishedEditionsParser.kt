/*
 * Builds a PublishedEditionsModel from the application's published editions JSON. parse walks the
 * groups, parseEdition maps each edition object field by field into a PublishedEdition, and
 * parsePullouts turns its pullouts into TemplatePullout objects tagged with that edition's guid.
 * Exceptions are reported through ReaderManager instead of being thrown, and parse returns
 * mResult.
 */
package com.sollario.timessdk.data.parser.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.data.model.PublishedEditionsModelItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the published editions list of an application: an array of groups, each
 * {"name", "editions": [edition...]}, or one group object. Every edition gets the application
 * guid given here.
 */
open class PublishedEditionsParser(protected val applicationGuid: String?) : BasicParser<PublishedEditionsModel>() {

    override fun parse(rawData: Any?, position: Int): PublishedEditionsModel? {
        try {
            super.parse(rawData, position)
            // A single object root is wrapped in a one-element array, so both shapes go through
            // the same loop. With no JSON root at all, null is returned.
            val groups = mRootJsonArray ?: mRootJson?.let { JSONArray().put(it) } ?: return null
            val model = PublishedEditionsModel()
            for (i in 0 until groups.length()) {
                // Non-object entries are skipped. A group with no "editions" array is still added
                // with an empty list, and a missing name becomes an empty string through
                // optString.
                val group = groups.optJSONObject(i) ?: continue
                val editions = ArrayList<PublishedEdition>()
                group.optJSONArray("editions")?.let { list ->
                    for (j in 0 until list.length()) {
                        list.optJSONObject(j)?.let { editions.add(parseEdition(it)) }
                    }
                }
                model.add(PublishedEditionsModelItem(group.optString("name"), editions))
            }
            mResult = model
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return mResult
    }

    protected open fun parseEdition(json: JSONObject): PublishedEdition {
        // Missing fields fall back to org.json's opt defaults: an empty string, false or 0.
        // editionLink alone becomes null when missing or empty, and sizes becomes a map of each
        // key to its long value, or null when absent. Arguments are positional, so their order
        // must match PublishedEdition's constructor.
        return PublishedEdition(
            json.optString("accountGUID"),
            json.optString("dateFinished"),
            json.optString("datePublished"),
            json.optString("dateStarted"),
            json.optString("editionGUID"),
            json.optString("editionLink").ifEmpty { null },
            json.optString("editionPath"),
            json.optString("hashmapsLink"),
            json.optString("hashmapsLowResLink"),
            json.optString("image"),
            json.optBoolean("isLive"),
            json.optBoolean("isSupplement"),
            json.optLong("lastUpdatedTimestamp"),
            json.optString("name"),
            json.optInt("order"),
            json.optString("publicationGUID"),
            json.optString("publishedGUID"),
            parsePullouts(json.optJSONArray("pullouts"), json.optString("editionGUID")),
            json.optLong("releaseTimestamp"),
            json.optJSONObject("sizes")?.let { sizes -> HashMap(sizes.keys().asSequence().associateWith { sizes.optLong(it) }) },
            json.optString("templatesLink"),
            json.optString("templatesPath"),
            json.optLong("totalSize"),
            null,
            applicationGuid,
            json.optString("editionDate"),
            json.optBoolean("useCustomEditionName")
        )
    }

    protected open fun parsePullouts(list: JSONArray?, editionGuid: String?): List<TemplatePullout>? {
        // A missing pullouts array gives null, while an array with no object entries gives an
        // empty list.
        if (list == null) {
            return null
        }
        val pullouts = ArrayList<TemplatePullout>()
        for (i in 0 until list.length()) {
            list.optJSONObject(i)?.let { json ->
                pullouts.add(TemplatePullout().also {
                    it.name = json.optString("name")
                    it.sectionid = json.optString("sectionid")
                    it.thumbnail = json.optString("thumbnail")
                    it.editionGuid = editionGuid
                })
            }
        }
        return pullouts
    }
}
