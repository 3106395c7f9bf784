package com.sollario.downloads.cache;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.utilities.Consts;
import com.sollario.utilities.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that hands back a Cache.Entry built from the response rather than the raw bytes.
 * Expiry times are always set on the client, whatever the server sent.
 */
public class CacheEntryRequest extends Request<byte[]> {

    public interface CacheEntrySuccessListener {
        void onSuccess(String url, Cache.Entry cacheEntry);
    }

    public interface CacheEntryFailureListener extends Response.ErrorListener {
        void onErrorSFResponse(String url, CacheEntryRequest request, VolleyError error);
        void onErrorResponse(VolleyError error);
    }

    private CacheEntrySuccessListener mSuccess;
    private CacheEntryFailureListener mFailure;
    private String mCookies;
    private boolean mAddHeaders;
    private String mUrl;
    private boolean mSkipCacheCheck;
    private String mCustomTag;
    /**
     * Stays an empty map with the first constructor. The custom-headers constructor may set it to
     * null, which getHeaders checks for.
     */
    HashMap<String, String> headersMap = new HashMap<>();
    /**
     * Defaults to NORMAL; can be changed with setPriority.
     */
    private Priority mPriority = Priority.NORMAL;
    private Cache.Entry mCacheEntry;

    /**
     * @param addHeaders specifies whether or not to include the feed version and
     * device type headers in the request.
     */
    public CacheEntryRequest(int method, String url, boolean addHeaders, String cookies, CacheEntrySuccessListener successListener, CacheEntryFailureListener errorListener) {
        super(method, url, errorListener);
        mUrl = url;
        mAddHeaders = addHeaders;
        mSuccess = successListener;
        mFailure = errorListener;
        mCookies = cookies;
    }

    public CacheEntryRequest(int method, String url, boolean addHeaders, HashMap<String, String> customHeaders, String cookies, CacheEntrySuccessListener successListener, CacheEntryFailureListener errorListener) {
        super(method, url, errorListener);
        mUrl = url;
        mAddHeaders = addHeaders;
        mSuccess = successListener;
        mFailure = errorListener;
        mCookies = cookies;
        headersMap = customHeaders;
    }

    public CacheEntryRequest(String url, boolean addHeaders, CacheEntrySuccessListener success, CacheEntryFailureListener failure) {
        this(Method.GET, url, addHeaders, null, success, failure);
    }

    public CacheEntryRequest(String url, boolean addHeaders, String cookies, CacheEntrySuccessListener success, CacheEntryFailureListener failure) {
        this(Method.GET, url, addHeaders, cookies, success, failure);
    }

    public CacheEntryRequest(String url, boolean addHeaders, HashMap<String, String> headers, String cookies, CacheEntrySuccessListener success, CacheEntryFailureListener failure) {
        this(Method.GET, url, addHeaders, headers, cookies, success, failure);
    }

    /**
     * To allow the custom headers to work
     * @return
     * @throws AuthFailureError
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With addHeaders false, only the feed version and device type headers are left out.
        Map<String, String> cHeaders = new HashMap<String, String>(super.getHeaders());
        if(mAddHeaders) {
            cHeaders.put("feed-version", "3.0");
            cHeaders.put("Device-Type", RequestQueueSingleton.DEVICE_TYPE);
        }

        if(!TextUtils.isEmpty(mCookies)) {
            cHeaders.put("Cookies", mCookies);
        }

        //add custom headers if present
        if(headersMap != null) {
            cHeaders.putAll(headersMap);
        }

        return cHeaders;
    }

    /**
     * Pack the skip-cache flag, add-headers flag and custom tag into an Object[]
     * @return
     */
    public Object[] getPackageItems() {
        Object[] happy = null;
        try {
            happy = new Object[3];
            happy[0] = mSkipCacheCheck;
            happy[1] = mAddHeaders;
            happy[2] = mCustomTag;
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return happy;
    }

    /** writes packaged values back into the local vars **/
    public void setPackageItems( boolean skipCache, String customTag ) {
        mSkipCacheCheck = skipCache;
        mCustomTag = customTag;
    }

    public CacheEntrySuccessListener getSuccessListener() {
        return mSuccess;
    }

    public CacheEntryFailureListener getFailureListener() {
        return mFailure;
    }

    public String getCookies() {
        return mCookies;
    }

    public boolean shouldAddHeaders() {
        return mAddHeaders;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // The byte[] argument is ignored. The listener gets the entry stored by
        // parseNetworkResponse, which Volley runs before delivery.
        if( mSuccess != null )
            mSuccess.onSuccess(mUrl, mCacheEntry);
    }

    @Override
    public void deliverError(VolleyError error) {
        if( Consts.isDebug ) {
            Log.e("Jonah", "Error detected");
            error.printStackTrace();
        }

        // Passes the URL and this request along with the error. The plain onErrorResponse is not
        // called from here.
        if( mFailure != null )
            mFailure.onErrorSFResponse(getUrl(), this, error);
    }

    /**
     * Logs network errors in debug builds before passing them to the parent
     *
     * @param volleyError
     * @return
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if( Consts.isDebug ) {
            Log.e("Jonah", "Network error");
            volleyError.printStackTrace();
        }
        return super.parseNetworkError(volleyError);
    }

    /**
     * Convert the byte[] response into Response<byte[]> for return to user:
     * <p/>
     * Used to allow us to extract the actual response and Header from the Network response.
     * This allows us to pull out the Header information required for producing the Cache entry
     * (ttl, softttl,    etc).
     *
     * @param networkResponse
     * @return Response<byte [ ]>, or null if parsing failed
     */
    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<byte[]> response = null;
        try {
            //check no parsing taking place on ui thread
            ThreadUtils.checkForUiThread();

            // HttpHeaderParser.parseCacheHeaders returns null when the server forbids caching
            // (no-cache or no-store), so the entry may be missing.
            response = Response.success(networkResponse.data, HttpHeaderParser.parseCacheHeaders(networkResponse));
            mCacheEntry = response.cacheEntry;
            // Builds a minimal entry so a listener always gets data, headers and the ETag when
            // present.
            if (mCacheEntry == null) {
                /** Create cache entry from the network response **/
                mCacheEntry = new Cache.Entry();
                mCacheEntry.data = networkResponse.data;
                mCacheEntry.responseHeaders = networkResponse.headers;
                if (networkResponse.headers != null) {
                    mCacheEntry.etag = networkResponse.headers.get("ETag");
                }
            }
            // Overrides any server expiry. Soft TTL is 30 min = 1,800,000 ms, so a refresh is due
            // after that. Hard TTL is 7 days = 604,800,000 ms, which still fits in int arithmetic.
            mCacheEntry.softTtl  = System.currentTimeMillis() + (1000 * 60 * 30);     // data from now until 30mins
            mCacheEntry.ttl  = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7);        //data from now until 7days (valid)
        } catch( Exception e ) {
            e.printStackTrace();
            response = null;
        }

        return response;
    }

    public void setPriority( Priority priority ) {
        mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }
}
