package com.sollario.configlib.parser

import com.sollario.configlib.model.CacheKeyModel
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.BasicParser

/**
 * Reads the cache key feed: {"applicationCache": "..."}. Returns null when the feed has no root
 * JSON or no key.
 */
open class CacheKeyParser : BasicParser<CacheKeyModel>() {

    override fun parse(input: Any?, position: Int): CacheKeyModel? {
        try {
            super.parse(input, position)
            mRootJson?.let {
                if (it.has("applicationCache")) {
                    return CacheKeyModel(it.optString("applicationCache"))
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        return null
    }
}
