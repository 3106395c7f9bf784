/*
 * Lists the cache-index queries on CachedObject rows beyond the writes in BaseDao: removal by key
 * or filename, single-row lookup by key, URL, etag, filename or hashed URL, and a count over a
 * list of keys.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;

import java.util.List;

/**
 * The cache index: what was downloaded, from where, and where it is kept.
 */
public abstract class CacheDao implements BaseDao<CachedObject> {
    public abstract void deleteByKey(String key);

    public abstract void deleteByFilename(String filename);

    public abstract List<CachedObject> getAllCachedObjects();

    public abstract CachedObject getCachedObjectByKey(String key);

    public abstract CachedObject getCachedObjectByUrl(String url);

    public abstract CachedObject getCachedObjectByEtag(String etag);

    public abstract CachedObject getCachedObjectByFilename(String filename);

    public abstract CachedObject getCachedObjectByHashedUrl(String hashedUrl);

    public abstract int getCachedObjectCount(List<String> keys);
}
