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

    void updateCache(CachedObject cachedObject, String dirPath, String fileName, CacheDaoListener listener);

    void getCachedObjectByUrl(String url, CacheDaoListener listener);
}
