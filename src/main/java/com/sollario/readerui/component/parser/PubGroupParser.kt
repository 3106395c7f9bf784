/*
 * Turns a publication groups feed into a PublicationGroup: parse takes the root JSON left by the
 * base parser, and parseEditions and parseEdition, both open for subclasses, build the
 * ReaderEditions of the main entry and of the two arrays.
 */
package com.sollario.readerui.component.parser

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.readerui.component.model.PublicationGroup
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads a publication groups feed: {"main": edition, "archive": [edition...], "magazines":
 * [edition...]}, each edition {"editionGuid", "publicationId", "publicationName", "name",
 * "displayName", "date", "lastModified", "url"}.
 */
open class PubGroupParser : BasicParser<PublicationGroup>() {

    /**
     * The base parse must run first, because the root is read from mRootJson only after it;
     * without a root, null is returned.
     */
    override fun parse(rawData: Any?, position: Int): PublicationGroup? {
        try {
            super.parse(rawData, position)
            val root = mRootJson ?: return null
            mResult = PublicationGroup().also { group ->
                group.mMainPublication = root.optJSONObject("main")?.let { parseEdition(it) }
                // An absent array gives null here, while an empty array gives an empty list.
                group.mArchive = parseEditions(root.optJSONArray("archive"))
                group.mMagazines = parseEditions(root.optJSONArray("magazines"))
            }
        } catch (t: Throwable) {
            // Failures are reported, not thrown; mResult is assigned only once the whole group is
            // built, so after a failure its earlier value is returned.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return mResult
    }

    protected open fun parseEditions(list: JSONArray?): ArrayList<ReaderEdition>? {
        if (list == null) {
            return null
        }
        val editions = ArrayList<ReaderEdition>()
        for (i in 0 until list.length()) {
            // Entries that are not objects are skipped: [{...}, 3, {...}] gives two editions.
            list.optJSONObject(i)?.let { editions.add(parseEdition(it)) }
        }
        return editions
    }

    protected open fun parseEdition(json: JSONObject): ReaderEdition {
        return ReaderEdition().also {
            it.editionGuid = json.optString("editionGuid")
            it.publicationId = json.optString("publicationId")
            it.publicationName = json.optString("publicationName")
            it.name = json.optString("name")
            // An absent displayName falls back to name, but a present empty one stays empty.
            it.displayName = json.optString("displayName", json.optString("name"))
            it.date = json.optString("date")
            // An absent lastModified reads as 0, and the absent string keys above read as empty
            // strings.
            it.lastModified = json.optLong("lastModified")
            // An absent or empty url leaves the edition's url field untouched.
            json.optString("url").takeIf { url -> url.isNotEmpty() }?.let { url -> it.url = url }
        }
    }
}
