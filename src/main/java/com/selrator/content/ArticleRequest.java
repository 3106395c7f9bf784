package com.selrator.content;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evrerel.flagship.features.articles.Article415Error;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.NativeFourFifteen;
import com.lorvalor.android.volley.Cache;
import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.ParseError;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.HttpHeaderParser;
import com.lorvalor.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

public class ArticleRequest extends JsonRequest<NativeContent> {

    /** Default on-disk cache expiration time in hours */
    private static final int DISK_CACHE_EXPIRE_TIME = 72;

    /** Default soft-ttl cache expiration in minutes to force refresh cache content */
    private static final int SOFT_CACHE_EXPIRE_TIME = 5;


    public static final int RESPONSE_CODE_206 = 206;

    private final String cahceKey;
    private Priority priority;

    /**
     * @param url               URL of the request to make.
     * @param cahceKey          The cache key to which the returned content will be associated to.
     * @param ArticleListener         Listener to receive the parsed content
     * @param errorListener     Error listener
     */
    public ArticleRequest(
            String url,
            String cahceKey,
            Response.Listener<NativeContent> ArticleListener,
            Response.ErrorListener errorListener) {
        // A null body string means the GET sends no request body.
        super(Method.GET, url, (String) null, ArticleListener, errorListener);
        this.cahceKey = cahceKey;
    }

    @Override
    public String getCacheKey() {
        // The caller's key is used instead of the URL, so the cached entry follows that key.
        return cahceKey;
    }

    @Override
    public Priority getPriority() {
        // Uses the base priority until setPriority is given a non-null value.
        return priority == null ? super.getPriority() : priority;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            // A 415 or 206 reply is read as a JSON body holding a content URL and becomes an
            // Article415Error carrying that URL. Any exception while reading it falls back to the
            // default error.
            if (volleyError.networkResponse != null && (volleyError.networkResponse.statusCode == 415 || volleyError.networkResponse.statusCode == RESPONSE_CODE_206)) {
                NativeFourFifteen nfe = new Gson().fromJson(new String(volleyError.networkResponse.data, "UTF-8"), NativeFourFifteen.class);
                String contentUrl = nfe.getContentUrl();
                return new Article415Error(contentUrl);
            }
        } catch (Exception e) {
            // there was a problem parsing the error body; fall back to the default error
        }
        return super.parseNetworkError(volleyError);
    }
    @Override
    protected Response<NativeContent> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            NativeContent nativeContent = NativeContent.parse(jsonString);
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            // When this is null the response is delivered without a cache entry.
            if(cacheEntry != null){
                //Hard coded logic to set an expiration, regardless of what the server is sending us.  In this case 72 hours
                if(cacheEntry.softTtl <= 0) {
                    cacheEntry.softTtl = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(SOFT_CACHE_EXPIRE_TIME);
                }
                // The hard ttl is always replaced: 72 h is 259,200,000 ms after parsing.
                cacheEntry.ttl = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(DISK_CACHE_EXPIRE_TIME);
            }

            return Response.success(nativeContent, cacheEntry);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException jse) {
            // include the url to help identify the failing content
            return Response.error(new ParseError(new Exception("error while processing: " + getUrl(), jse)));
        }
    }

    @Override
    public void setPriority(Priority priority) {
        this.priority = priority;
    }
}
