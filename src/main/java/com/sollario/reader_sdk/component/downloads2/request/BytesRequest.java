/*
 * Fetches a raw byte payload through Volley and passes the result or failure to the retry listener
 * on the SDK's own thread pool, not to the external listener. GenericRequest.parseNetworkResponse
 * fills mCacheEntry first, and deliverResponse hands on that entry rather than the byte array it
 * receives. An optional post body from the content options is sent as an octet-stream entity.
 */
package com.sollario.reader_sdk.component.downloads2.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollario.downloads.components.BaseError;
import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.downloads.interfaces.Listeners;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.util.Map;

public class BytesRequest extends GenericRequest<byte[], Listeners.DownloadListener> {

    private static final String TAG = "PS_BytesRequest";

    /**
     * Creates a new generic Request.
     *
     * @param url               The URL to send the request to.
     * @param errorListener     the generic listener where errors will be received
     */
    public BytesRequest(final int method, final String url, final Map<String,String> headers, final ContentOptions contentOptions, final Listeners.DownloadListener downloaderListener, final Response.ErrorListener errorListener) {
        super(method, url, headers, contentOptions, downloaderListener, errorListener);

        // A cache-only strategy sets the stored retry limit to zero; the Volley retry policy set
        // in GenericRequest.init is left unchanged.
        if (contentOptions != null && contentOptions.cacheStrategy.equals("cache_only")) {
            setRetryLimit(0);
        }
    }

    /**
     * Copies through GenericRequest's method-changing constructor, which carries over listeners,
     * options, headers, etag and retry limit but not the cached entry or the retry count.
     */
    public BytesRequest(final GenericRequest<byte[], Listeners.DownloadListener> genericRequest, final int method) {
        super(genericRequest, method);
    }

    @Override
    public void deliverError(final VolleyError error) {

        // Volley calls deliverError on its delivery thread; the work is moved to PSThreadManager
        // so listener code runs on the SDK's pool instead.
        PSThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRetryListener != null ) {
                        final BaseError baseError = ContentException.volleyErrorToBaseError(error);

                        // The original VolleyError is attached when the converted error is one of
                        // the two types that can hold it, so listeners keep the HTTP details.
                        if (baseError instanceof DownloadErrorHolder.DownloadError) {
                            ((DownloadErrorHolder.DownloadError) baseError).setVolleyError(error);
                        } else if (baseError instanceof ContentException.Reason) {
                            ((ContentException.Reason) baseError).setVolleyError(error);
                        }

                        mRetryListener.onFailure(getUrl(), baseError);
                    }
                } catch (final Throwable throwable) {
                    // Failures in conversion or in the listener are reported to ReaderManager and
                    // not rethrown.
                    ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, throwable));
                }
            }
        });
    }

    @Override
    protected void deliverResponse(final byte[] response) {

        PSThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRetryListener != null) {
                        // Both flags are forced false because this path only runs after a fresh
                        // network fetch of unzipped data.
                        mCacheEntry.setIsFromCache(false); //Override, should be false here as we just fetched
                        mCacheEntry.setIsFromZip(false); //Override, never zipped here

                        mRetryListener.onSuccess(getUrl(), mCacheEntry.isFromCache(), mCacheEntry);
                    }
                } catch (final Throwable throwable) {
                    ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, throwable));
                }
            }
        });
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        //Check for a specific outgoing entity body to set on the request
        if (!TextUtils.isEmpty(mContentOptions.postBody)) {
            // String.getBytes() uses the platform default charset; without a post body, Volley's
            // default body built from getParams is used.
            return mContentOptions.postBody.getBytes();
        } else {
            return super.getBody();
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(final NetworkResponse networkResponse) {
        return super.parseNetworkResponse(networkResponse);
    }
}
