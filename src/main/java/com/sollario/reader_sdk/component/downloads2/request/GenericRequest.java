/*
 * Base Volley request for SDK downloads that keeps caching out of Volley and in its own
 * CachedObject. Construction stores options, headers and the external listener, then init disables
 * Volley's cache, applies the timeout and any TTL override. When a response arrives,
 * parseNetworkResponse stamps soft and hard expiry times onto a CachedObject in mCacheEntry, which
 * subclasses deliver and Volley reads back through getCacheEntry. An external listener and a retry
 * listener are kept separately, and copy constructors carry state over when a request is
 * re-issued.
 */
package com.sollario.reader_sdk.component.downloads2.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.Map;

public abstract class GenericRequest<T, T2> extends Request<T> {

    private static final String TAG = "PS_GenericRequest";

    /**
     * Durations in milliseconds, 600000 for the hard TTL and 1800000 for the soft TTL; both are
     * added to the current time when a response is parsed.
     */
    public static final Long TTL = 1000l*60*10; //10 mins
    public static final Long SOFT_TTL = 1000l*60*30; //30 mins

    private Map<String,String> mHeaders;
    private boolean mCacheChecked;
    private String mDebugText;
    private String mEtag;
    protected ContentOptions mContentOptions;
    private int mRetryCounter = 0;
    private int mRetryLimit = 1;
    /**
     * Starts at TTL and is replaced in init by any non-zero ttlOverride from the content options.
     */
    private long mTtl = TTL;

    protected CachedObject mCacheEntry;
    protected T2 mExternalListener;
    protected T2 mRetryListener;

    /**
     * Creates a new generic Request.
     *
     * @param url               The URL to send the request to.
     * @param errorListener     the generic listener where errors will be received.
     */
    public GenericRequest(final int method, final String url, final Map<String,String> headers, final ContentOptions contentOptions, final T2 downloaderListener, final Response.ErrorListener errorListener) {
        // Each constructor catches and reports any failure, so a request is still returned even if
        // setup stopped partway, for example before init ran.
        super(method, url, errorListener);
        try {

            this.mContentOptions = contentOptions;
            this.mExternalListener = downloaderListener;

            this.mHeaders = headers;

            init();
        } catch (final Throwable throwable) {
            final ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(throwable);
            ReaderManager.reportError(contentException);
        }
    }

    public GenericRequest(GenericRequest<T, T2> origin) {
        super(origin.getMethod(), origin.getUrl(), origin.getErrorListener());
        try {
            // This copy keeps the cached entry and retry counter; the method-changing copy below
            // does not, so its counter starts at 0 and its entry stays null until a response is
            // parsed. Neither copies the retry listener, the cache-checked flag or mTtl, which
            // init recomputes from the options.
            this.mCacheEntry = new CachedObject(origin.getCacheEntry());
            this.mExternalListener = origin.getDownloaderListener();
            this.mContentOptions = origin.getContentOptions();
            this.mDebugText = origin.getDebugText();
            this.mHeaders = origin.mHeaders;
            this.mRetryCounter = origin.getRetryCounter();
            this.mEtag = origin.getEtag();
            this.mRetryLimit = origin.getRetryLimit();

            init();
        } catch (final Throwable throwable) {
            final ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(throwable);
            ReaderManager.reportError(contentException);
        }
    }

    public GenericRequest(GenericRequest<T, T2> origin, int method) {
        super(method, origin.getUrl(), origin.getErrorListener());
        try {
            this.mExternalListener = origin.getDownloaderListener();
            this.mContentOptions = origin.getContentOptions();
            this.mDebugText = origin.getDebugText();
            this.mHeaders = origin.mHeaders;
            this.mEtag = origin.getEtag();
            this.mRetryLimit = origin.getRetryLimit();

            init();
        } catch (final Throwable throwable) {
            final ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(throwable);
            ReaderManager.reportError(contentException);
        }
    }

    private void init(){
        try {
            // With Volley's cache off, responses are neither read from nor written to Volley's
            // cache; expiry is tracked through mCacheEntry instead.
            setShouldCache(false); //We handle the cache internally
            // Volley reads the timeout as milliseconds and allows one retry, and a backoff
            // multiplier of 1 keeps the same timeout for that retry.
            setRetryPolicy(new DefaultRetryPolicy(mContentOptions.timeout, 1, 1f));

            //Check if TTL override was set
            if (mContentOptions.ttlOverride != 0) {
                mTtl = mContentOptions.ttlOverride;
            }
        } catch (final Throwable throwable) {
            final ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(throwable);
            ReaderManager.reportError(contentException);
        }
    }

    public void clearExternalListener() {
        mExternalListener = null;
    }
    /**
     * Unlike clearExternalListener, this also drops the retry listener, so BytesRequest's delivery
     * methods then notify nobody.
     */
    public void clearAllListeners() {
        mExternalListener = null;
        mRetryListener = null;
    }

    public void debug() {
        try {
            if (PSUtils.isDebug()) {
                Log.d(TAG, getDebugText());
            }
        } catch (final Throwable throwable) {
            final ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(throwable);
            ReaderManager.reportError(contentException);
        }
    }

    public void debug(final String currentDebug) {
        try {
            setDebugText(currentDebug);
            debug();

        } catch (final Throwable throwable) {
            final ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(throwable);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    public Cache.Entry getCacheEntry() {
        // Volley's network layer reads the entry returned here to add conditional request headers
        // from its etag and last-modified values.
        return mCacheEntry;
    }

    @Override
    public String getCacheKey() {
        return PSUtils.getCacheKey(getUrl());
    }

    public ContentOptions getContentOptions() {
        return mContentOptions;
    }

    public String getDebugText() { return mDebugText; }

    public T2 getDownloaderListener() {
        return mExternalListener;
    }

    public String getEtag() {
        return mEtag;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A supplied header map replaces Volley's default headers entirely rather than being
        // merged with them.
        return mHeaders == null ? super.getHeaders() : mHeaders;
    }

    public long getLastModified() {
        if (mContentOptions != null) {
            return mContentOptions.lastModified;
        }
        return 0L;
    }

    public int getRetryCounter() {
        return mRetryCounter;
    }

    public int getRetryLimit() {
        return mRetryLimit;
    }

    public T2 getRetryListener() {
        return mRetryListener;
    }

    public boolean isCacheChecked() { return mCacheChecked; }

    @Override
    protected VolleyError parseNetworkError(final VolleyError origVolleyError) {
        return super.parseNetworkError(origVolleyError);
    }

    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse networkResponse) {
        // The raw bytes are cast to T without conversion; subclasses such as FeedRequest replace
        // the result when T is not a byte array.
        final Response<T> response = Response.success((T) networkResponse.data, HttpHeaderParser.parseCacheHeaders(networkResponse));
        try {

            // Example: with now at 1,000,000 and no override, softTtl becomes 2,800,000 and ttl
            // 1,600,000; a ttlOverride of 60,000 would make ttl 1,060,000.
            final long now = System.currentTimeMillis();
            final long softExpire = now + SOFT_TTL;
            final long ttlExpire = now + mTtl;

            //Use the parsed cache entry when available, otherwise build one from the raw response
            if (response.cacheEntry != null) {
                // The options' last-modified value fills in only when the server headers gave
                // none.
                if (response.cacheEntry.lastModified == 0 && mContentOptions != null && mContentOptions.lastModified > 0) {
                    response.cacheEntry.lastModified = mContentOptions.lastModified;
                }

                response.cacheEntry.softTtl = softExpire;
                response.cacheEntry.ttl = ttlExpire;
                mCacheEntry = new CachedObject(response.cacheEntry);
                mCacheEntry.setUrl(getUrl());
            } else {
                mCacheEntry = new CachedObject();
                mCacheEntry.data = networkResponse.data;
                mCacheEntry.responseHeaders = networkResponse.headers;
                if (networkResponse.headers != null) {
                    mCacheEntry.etag = networkResponse.headers.get("ETag");
                }
                mCacheEntry.softTtl = softExpire;
                mCacheEntry.ttl = ttlExpire;
                mCacheEntry.setUrl(getUrl());

                if (mContentOptions != null && mContentOptions.lastModified > 0) {
                    mCacheEntry.lastModified = mContentOptions.lastModified;
                }
            }

            //Strip quotes if etag exists
            if (!TextUtils.isEmpty(mCacheEntry.etag)) {
                // Removes every double quote, so an etag sent as "abc" with quotes is kept as abc.
                mCacheEntry.etag = mCacheEntry.etag.replace("\"", "");
            }
        } catch (final Throwable throwable) {
            // The response is still returned after a reported failure, and mCacheEntry keeps
            // whatever state it had reached.
            final ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(throwable);
            ReaderManager.reportError(contentException);
        }

        return response;
    }

    public void setCacheChecked(final boolean cacheChecked) {
        mCacheChecked = cacheChecked;
    }

    public void setContentOptions(final ContentOptions contentOptions) {
        mContentOptions = contentOptions;
    }

    public void setDebugText(final String debugText) {
        mDebugText = debugText;
    }

    public void setDownloaderListener(final T2 downloaderListener) {
        mExternalListener = downloaderListener;
    }

    public void setEtag(final String eTag) {
        mEtag = eTag;
    }

    public void setRetryCounter(final int retryCounter) {
        mRetryCounter = retryCounter;
    }

    public void setRetryLimit(final int retryLimit) {
        mRetryLimit = retryLimit;
    }

    public void setRetryListener(final T2 retryListener) {
        mRetryListener = retryListener;
    }
}
