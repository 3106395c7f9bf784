/*
 * Implements the reader's file cache. URLs are hashed into file names, and cached files are read
 * from disk on the caller's thread. Index rows in the content database's CachedObject table are
 * upserted or looked up as work submitted to PSThreadManager, and the results come back through
 * CacheDaoListener.
 */
package com.sollario.reader_sdk.component.downloads2.cache;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.db.ContentDatabase;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.utilities.MiscUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The reader's file cache over the content database's CachedObject table.
 */
public class PSCacheManager extends BaseManager implements ICacheManager {

    private static final String TAG = "PS_PSCacheManager";

    public PSCacheManager(IReaderManager readerManager) {
        super(readerManager);
    }

    private ContentDatabase db() {
        return ContentDatabase.initDb(mApplication);
    }

    /**
     * The file name a URL is kept under: the MD5 of its cache key.
     */
    @Override
    public String getHashedName(String url) {
        // Hashes the cache key, not the raw URL, so URLs that PSUtils.getCacheKey maps to the same
        // key share one file name.
        return MiscUtils.makeMd5(PSUtils.getCacheKey(url));
    }

    @Override
    public byte[] getCachedBytesFromDisk(String path) {
        return getCachedBytesFromDisk(path, false);
    }

    @Override
    public byte[] getCachedBytesFromDisk(String path, boolean deleteAfterRead) {
        if (path == null) return null;
        // A leading "file:" is cut off, so "file:/data/x.bin" is read as "/data/x.bin"; other
        // paths are used as given.
        File file = new File(path.startsWith("file:") ? path.substring(5) : path);
        if (!file.isFile()) return null;
        try {
            byte[] data = readFully(file);
            // The file is deleted only after the whole read succeeded, so a failed read leaves it
            // in place.
            if (deleteAfterRead) file.delete();
            return data;
        } catch (IOException e) {
            // A read error gives null, the same result as a missing file or a null path.
            return null;
        }
    }

    /**
     * Sizes the buffer from file.length() and loops, because one read may return fewer bytes than
     * asked. If the stream ends first, the loop stops and the unread tail of the buffer stays
     * zero.
     */
    static byte[] readFully(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int read = in.read(data, off, data.length - off);
                if (read < 0) break;
                off += read;
            }
            return data;
        }
    }

    @Override
    public void updateCache(final CachedObject cachedObject, final String dirPath, final String fileName, final CacheDaoListener listener) {
        PSThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null dirPath or fileName keeps the entry's current value. The hashed URL
                    // is filled in only when it is missing and the URL is known.
                    if (dirPath != null) cachedObject.setDirPath(dirPath);
                    if (fileName != null) cachedObject.setFilename(fileName);
                    if (cachedObject.getHashedUrl() == null && cachedObject.getUrl() != null) {
                        cachedObject.setHashedUrl(getHashedName(cachedObject.getUrl()));
                    }
                    db().cacheDao().upsert(cachedObject);
                    if (listener != null) listener.success(cachedObject);
                } catch (Throwable t) {
                    // Any Throwable reaches failure as EXCEPTION, including one caused by a null
                    // cachedObject; the key is null in that case.
                    if (listener != null) listener.failure(cachedObject != null ? cachedObject.getKey() : null,
                            new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                }
            }
        });
    }

    @Override
    public void getCachedObjectByUrl(final String url, final CacheDaoListener listener) {
        PSThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    CachedObject object = db().cacheDao().getCachedObjectByKey(PSUtils.getCacheKey(url));
                    // Looks up by cache key first, then falls back to an exact URL match. When
                    // neither finds a row, success is called with null, so a miss is not a
                    // failure.
                    if (object == null) object = db().cacheDao().getCachedObjectByUrl(url);
                    if (listener != null) listener.success(object);
                } catch (Throwable t) {
                    if (listener != null) listener.failure(url, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                }
            }
        });
    }
}
