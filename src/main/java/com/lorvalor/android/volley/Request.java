package com.lorvalor.android.volley;

/**
 * Base of the project's requests. It is a request of the served Volley, which queues, caches and performs it; this
 * layer adds the project's types (its Response, NetworkResponse, VolleyError and listeners), a priority that can
 * be set, a public {@code mShouldCache} switch that the queue applies when the request is added, and a
 * {@link #finish(String)} hook called with the tag the request finished with.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

    /** Marker added when the answer came from the cache. */
    public static final String CACHE_HIT = "cache-hit";
    /** Tag of a finish after the server answered "not modified" to an answer already delivered. */
    public static final String NOT_MODIFIED = "not-modified";
    /** Tag of a finish after the answer was delivered. */
    public static final String DONE = "done";

    private static final String NETWORK_HTTP_COMPLETE = "network-http-complete";

    /** Whether the answer may be cached; applied by the queue when the request is added. */
    public boolean mShouldCache = true;

    /** Whether a cached answer is passed over for the network's; applied by the queue when the request is added. */
    boolean mShouldBypassCache;

    private Priority mPriority;
    private volatile String mLastMarker;

    public Request(int method, String url, final Response.ErrorListener listener) {
        super(method, url, listener == null ? null : new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                listener.onErrorResponse(VolleyError.from(error));
            }
        });
    }

    public Request(String url, Response.ErrorListener listener) {
        this(Method.DEPRECATED_GET_OR_POST, url, listener);
    }

    public void setShouldBypassCache(boolean shouldBypassCache) {
        mShouldBypassCache = shouldBypassCache;
    }

    /** Extra headers of the request, none by default; may throw the project's {@link AuthFailureError}. */
    @Override
    public java.util.Map<String, String> getHeaders() throws AuthFailureError {
        return java.util.Collections.emptyMap();
    }

    @Override
    public void addMarker(String tag) {
        mLastMarker = tag;
        super.addMarker(tag);
    }

    /**
     * Called once the request has finished, with the tag it finished with ({@link #DONE}, {@link #NOT_MODIFIED}
     * or the discard marker of a cancelled request).
     */
    protected void finish(String tag) {
    }

    void onFinished() {
        String last = mLastMarker;
        String tag;
        if (NETWORK_HTTP_COMPLETE.equals(last)) {
            // the network answer was "not modified" and nothing was parsed after it
            tag = NOT_MODIFIED;
        } else if (last != null && last.contains("discard")) {
            tag = last;
        } else {
            tag = DONE;
        }
        finish(tag);
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        return mPriority == null ? super.getPriority() : mPriority;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected final com.android.volley.Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        Response<T> parsed = parseNetworkResponse(NetworkResponse.from(response));
        if (parsed == null) {
            return null;
        }
        com.android.volley.Response<T> result = parsed.isSuccess()
                ? com.android.volley.Response.success(parsed.result, parsed.cacheEntry)
                : com.android.volley.Response.<T>error(parsed.error);
        result.intermediate = parsed.intermediate;
        return result;
    }

    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }

    @Override
    protected final com.android.volley.VolleyError parseNetworkError(com.android.volley.VolleyError volleyError) {
        return parseNetworkError(VolleyError.from(volleyError));
    }

    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    @Override
    public final void deliverError(com.android.volley.VolleyError error) {
        deliverError(VolleyError.from(error));
    }

    @Override
    public Cache.Entry getCacheEntry() {
        return Cache.Entry.from(super.getCacheEntry());
    }
}
