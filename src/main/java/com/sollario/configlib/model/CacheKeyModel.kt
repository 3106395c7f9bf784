package com.sollario.configlib.model

/**
 * The cache key feed: applicationCache is put into the config URL as its cache buster.
 */
data class CacheKeyModel(val applicationCache: String? = null)
