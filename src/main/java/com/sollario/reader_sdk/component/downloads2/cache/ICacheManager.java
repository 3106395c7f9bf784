package com.sollario.reader_sdk.component.downloads2.cache;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * The reader's file cache: an index of downloaded files (the content database's CachedObject
 * table) and the files themselves.
 */
public interface ICacheManager {

    /**
     * Told when an index entry was written or read, or why not.
     */
    interface CacheDaoListener {
        void success(CachedObject cachedObject);

        void failure(String key, ContentException ex);
    }

    String getHashedName(String url);

    byte[] getCachedBytesFromDisk(String path);

    byte[] getCachedBytesFromDisk(String path, boolean deleteAfterRead);

    /** The bytes of the entry's file. */
    default byte[] getCachedBytesFromDisk(CachedObject cachedObject) {
        return cachedObject == null ? null : getCachedBytesFromDisk(cachedObject.getFullPath());
    }

    void updateCache(CachedObject cachedObject, String dirPath, String fileName, CacheDaoListener listener);

    /** The same, with no one told how it went. */
    default void updateCache(CachedObject cachedObject, String dirPath, String fileName) {
        updateCache(cachedObject, dirPath, fileName, null);
    }

    void getCachedObjectByUrl(String url, CacheDaoListener listener);
}
