package com.selrator.cache

import java.io.IOException
import java.io.Reader

/**
 * The content cache: bodies by key, and references that keep entries alive.
 */
interface CacheManager {

    @Throws(IOException::class)
    fun read(url: String): Reader?

    fun hasCache(key: String?): Boolean

    fun addReferences(fromKey: String, toKeys: List<String>)

    fun removeReference(fromKey: String, toKey: String)

    fun removeReferences(fromKey: String)

    fun getReferences(fromKey: String): List<String>

    fun cleanUp()

    fun markRefreshNeeded(url: String?)
}
