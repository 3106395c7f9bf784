/*
 * Extends Volley's cache entry with where a downloaded item is stored locally: its directory and
 * file name, a normalised cache key, its source URL and type, and a download id. It also carries
 * flags saying whether the item came from cache or from a zip. GenericRequest builds one when it
 * parses a network response, and the request subclasses adjust its flags before handing it to
 * their listeners.
 */
package com.sollario.reader_sdk.component.downloads2.cache;

import android.net.Uri;

import com.android.volley.Cache;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.util.PSUtils;

public class CachedObject extends Cache.Entry {

    private static final String SLASH = "/";

    private String mDirPath;
    private String mFilename;
    private String mKey;
    private String mHashedUrl;
    private boolean mIsFromCache;
    private boolean mIsFromZip;
    /**
     * -1 means no download id has been assigned yet.
     */
    private long mDownloadId = -1;
    private ContentOptions mContentOptions;
    private String mUrl;
    private String mType;

    public CachedObject() {
    }

    /**
     * Copies every standard entry field by reference, so the data array and header maps are shared
     * with the source entry rather than duplicated; the local fields keep their defaults.
     */
    public CachedObject(final Cache.Entry entry) {
        this.data = entry.data;
        this.serverDate = entry.serverDate;
        this.lastModified = entry.lastModified;
        this.softTtl = entry.softTtl;
        this.ttl = entry.ttl;
        this.etag = entry.etag;
        this.responseHeaders = entry.responseHeaders;
        this.allResponseHeaders = entry.allResponseHeaders;
    }

    public ContentOptions getContentOptions() {
        return mContentOptions;
    }

    public String getDirPath() {
        return mDirPath;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    public String getFilename() {
        return mFilename;
    }

    public String getFullPath() {
        final Uri uri = Uri.parse(mDirPath);
        final Uri.Builder builder = uri.buildUpon();
        builder.appendPath(mFilename);
        return builder.toString();
    }

    public String getHashedUrl() {
        return mHashedUrl;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * When set by GenericRequest this is an absolute expiry time in milliseconds, not a duration.
     */
    public long getTtl() {
        return ttl;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isFromCache() {
        return mIsFromCache;
    }

    public boolean isFromZip() {
        return mIsFromZip;
    }

    public void setContentOptions(final ContentOptions contentOptions) {
        mContentOptions = contentOptions;
    }

    public void setDirPath(String dirPath) {
        this.mDirPath = dirPath;
    }

    public void setDownloadId(long downloadId) {
        this.mDownloadId = downloadId;
    }

    public void setFilename(final String filename) {
        mFilename = filename;
    }

    public void setHashedUrl(final String hashedUrl) {
        mHashedUrl = hashedUrl;
    }

    public void setIsFromCache(final boolean isFromCache) {
        mIsFromCache = isFromCache;
    }

    public void setIsFromZip(final boolean isFromZip) {
        mIsFromZip = isFromZip;
    }

    public void setKey(final String key) {
        // Stores the normalised key with the same PSUtils transform as GenericRequest.getCacheKey,
        // so a key set from a request URL matches that request's cache key.
        this.mKey = PSUtils.getCacheKey(key);
    }

    public void setTtl(final long ttl) {
        this.ttl = ttl;
    }

    public void setType(final String type) {
        mType = type;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
