package com.sollario.timessdk.sdk

import android.util.Log
import com.sollario.configlib.model.CacheKeyModel
import com.sollario.configlib.util.CacheKeyListener
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * The cache key step of a reload by app short code: the key only feeds the config request that
 * follows, so it is logged; a failure is reported.
 */
internal class ReloadCacheKeyListener : CacheKeyListener {

    override fun cacheKeyObtained(cacheKey: CacheKeyModel?) {
        Log.d(javaClass.simpleName, "cacheKeyObtained: ${cacheKey?.applicationCache}")
    }

    override fun failed(ex: ContentException?) {
        ReaderManager.reportError(ex)
    }
}
