/*
 * Turns an edition's file manifest JSON into a PublishedEditionContentModel of url, hash, zip and
 * resource-flag entries. BasicParser.parse sets up the root JSON first, then the entries are read
 * in array order.
 */
package com.sollario.timessdk.data.parser.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionContentsModelItem

/**
 * Reads an edition's file manifest: an array of {"url", "hash", "zip", "isResource"}, or an
 * object holding it under "files". Entries without a url are skipped.
 */
open class PublishedEditionContentParser : BasicParser<PublishedEditionContentModel>() {

    override fun parse(rawData: Any?, position: Int): PublishedEditionContentModel? {
        try {
            super.parse(rawData, position)
            // An array root is used as it is, and an object root must hold the array under
            // "files". With neither, null is returned at once without setting mResult.
            val files = mRootJsonArray ?: mRootJson?.optJSONArray("files") ?: return null
            val model = PublishedEditionContentModel()
            for (i in 0 until files.length()) {
                val json = files.optJSONObject(i) ?: continue
                val url = json.optString("url")
                if (url.isEmpty()) {
                    continue
                }
                // zip is kept as the text of whatever value it holds, so a number or boolean
                // becomes its string, or an empty string when it is absent. A missing hash gives
                // an empty string and a missing isResource reads as false.
                model.add(PublishedEditionContentsModelItem(url, json.optString("hash"), json.opt("zip")?.toString() ?: "", json.optBoolean("isResource")))
            }
            mResult = model
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return mResult
    }
}
