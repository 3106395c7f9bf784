/*
 * Base for content items that carry one payload of type T alongside BaseContent metadata. An
 * instance can be built from a Volley cache entry, copying location and cache flags when the entry
 * is a CachedObject. Equality and hashing look at the payload first: a non-null payload decides
 * the hash, and a Feed with the same non-empty content string counts as equal. Otherwise the
 * BaseContent rules apply. Throwables in these paths are reported through ReaderManager instead of
 * being thrown.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;

public abstract class SimpleContent<T> extends BaseContent {
    
    private static final String TAG = "SimpleContent";
    
    /**
     * Not read from a Parcel by the constructors here, so it stays null until setContent is called
     * unless a subclass fills it.
     */
    protected T mContent;

    public SimpleContent() {
        super();
    }

    public SimpleContent(Parcel in) {
        super(in);
    }


    /**
     * Only CachedObject entries contribute fields; any other Cache.Entry, or null, yields empty
     * metadata. A Throwable during copying is wrapped in a ContentException and reported, so
     * construction still completes with whatever was set before the failure.
     */
    public SimpleContent(
            final Cache.Entry cacheEntry
    ) {
        super();
        try {
            if (cacheEntry instanceof CachedObject) {
                CachedObject object = (CachedObject) cacheEntry;
                setUrl(object.getUrl());
                setContentDir(object.getDirPath());
                setFileName(object.getFilename());
                setKey(object.getKey());
                setIsFromCache(object.isFromCache());
                setIsFromZip(object.isFromZip());
            }
        } catch (Throwable t){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Matches a Feed whose content string is non-empty and equal to mContent, which succeeds only
     * when T holds an equal String. For example, payload "abc" and Feed content "abc" give true.
     * Every other case defers to BaseContent.equals.
     */
    @Override
    public boolean equals(
            final Object o
    ) {
        try {
            if (
                o instanceof Feed) {
                String content = ((Feed) o).getContent();
                if (!TextUtils.isEmpty(content) && content.equals(mContent)) {
                    return true;
                }
            }
        }catch (Throwable t){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
        return super.equals(o);
    }

    public T getContent() {
        return mContent;
    }

    /**
     * With a non-null payload, the hash is the payload's own hash and the metadata is ignored.
     */
    @Override public int hashCode() {
        try {
            if (mContent != null) {
                return mContent.hashCode();
            }
        }catch (Throwable t){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
        return super.hashCode();
    }

    public void setContent(
            T content
    ) {
        this.mContent = content;
    }
}
