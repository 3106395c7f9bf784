/*
 * Defines a GET request that decodes the response body into a PageBuilderAPIResponse and passes it
 * to the supplied listener. It is cached under its section name rather than its URL.
 * parseNetworkResponse also rewrites the cache lifetimes.
 */
package com.selrator.content;

import com.evrerel.flagship.features.sections.model.Mapper;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.lorvalor.android.volley.Cache;
import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.RxHelperRequest;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.HttpHeaderParser;

import java.util.concurrent.TimeUnit;

abstract public class SectionRequest extends RxHelperRequest<PageBuilderAPIResponse> {

    private final String section;
    private final Response.Listener<PageBuilderAPIResponse> responseListener;

    public SectionRequest(String url, String section, Response.Listener<PageBuilderAPIResponse> responseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.section = section;
        this.responseListener = responseListener;
    }

    @Override
    protected void deliverResponse(PageBuilderAPIResponse response) {
        responseListener.onResponse(response);
    }

    @Override
    public String getCacheKey() {
        // Keying by section means two different URLs for the same section share a single cache
        // entry.
        return section;
    }

    public String getSection() {
        return section;
    }

    @Override
    protected Response<PageBuilderAPIResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to UTF-8 when none is
            // given.
            String jsonString = new String(response.data, Utils.getCharSetOrDefault(response.headers.get("Content-Type"), "UTF-8"));
            PageBuilderAPIResponse page = Mapper.INSTANCE.getGson().fromJson(jsonString, PageBuilderAPIResponse.class);
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            // If no cache entry is produced, the page is still delivered, just without caching.
            if (cacheEntry != null) {
                // if no section configuration cache is found, we use custom default one
                if (cacheEntry.softTtl <= 0) {
                    // softTtl is an absolute timestamp here; a value of zero or below becomes now
                    // plus 300000 ms, so a refresh is due five minutes after parsing.
                    cacheEntry.softTtl = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5);
                }
                // assure ttl is big enough
                cacheEntry.ttl = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(72);
            }
            return Response.success(page, cacheEntry);
        } catch (Exception e) {
            // Any failure, such as a bad charset name or malformed JSON, becomes an error response
            // instead of propagating.
            return Response.error(new VolleyError(e));
        }
    }
}
