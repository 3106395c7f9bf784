/*
 * Downloads a text feed and turns the response bytes into a Feed carrying the body text and the
 * request URL. Volley's delivery step does nothing for this type, so the parsed Feed reaches no
 * listener from this class.
 */
package com.sollario.reader_sdk.component.downloads2.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.sollario.downloads.interfaces.Listeners;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;

import java.util.Map;

public class FeedRequest extends GenericRequest<Feed, Listeners.DownloadListener> {

    private static final String TAG = "FeedRequest";

    /**
     * Creates a new generic Request.
     *
     * @param url               The URL to send the request to.
     * @param errorListener     the generic listener where errors will be received
     */
    public FeedRequest(final int method, final String url, final Map<String,String> headers, final ContentOptions contentOptions, final Listeners.DownloadListener downloaderListener, final Response.ErrorListener errorListener) {
        super(method, url, headers, contentOptions, downloaderListener, errorListener);
    }

    public FeedRequest(final GenericRequest<Feed, Listeners.DownloadListener> genericRequest, final int method) {
        super(genericRequest, method);
    }

    @Override
    protected void deliverResponse(final Feed response) {
        //Do Nothing
    }

    @Override
    protected Response<Feed> parseNetworkResponse(final NetworkResponse networkResponse) {
        // The superclass call must come first: it builds mCacheEntry, which getCacheEntry returns
        // below, whether or not the headers yielded a Volley cache entry.
        final Response<Feed> response = super.parseNetworkResponse(networkResponse);
        try {
            final Cache.Entry cacheEntry = getCacheEntry();
            if (cacheEntry != null && cacheEntry.data != null) {
                // Decoded with the platform default charset.
                final String responseBody = new String(cacheEntry.data);

                final Feed content = new Feed();
                content.setContent(responseBody);
                final String url = getUrl();
                if (url != null) {
                    content.setUrl(url);
                }

                // The Feed replaces the superclass result under the same cache entry; if the entry
                // or its data is missing, or building the Feed throws, the superclass response is
                // returned instead.
                return Response.success(content, cacheEntry);
            }
        } catch (final Throwable throwable) {
            final ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(throwable);
            ReaderManager.reportError(contentException);
        }

        return response;
    }
}
