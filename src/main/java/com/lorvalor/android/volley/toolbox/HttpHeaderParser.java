/*
 * Static pass-throughs to the Volley library's HttpHeaderParser. Only cache-header parsing adds
 * work: it converts the library's cache entry into this package's Cache.Entry through
 * Cache.Entry.from.
 */
package com.lorvalor.android.volley.toolbox;

import com.lorvalor.android.volley.Cache;
import com.lorvalor.android.volley.NetworkResponse;

import java.util.Map;

/** Cache headers and charsets of a response, read by the served Volley's parser. */
public class HttpHeaderParser {

    /**
     * The response goes straight to the library parser, which accepts it as its own
     * NetworkResponse type.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        return Cache.Entry.from(com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    public static long parseDateAsEpoch(String dateStr) {
        return com.android.volley.toolbox.HttpHeaderParser.parseDateAsEpoch(dateStr);
    }

    /**
     * The default charset is returned when the Content-Type header names no charset.
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        return com.android.volley.toolbox.HttpHeaderParser.parseCharset(headers, defaultCharset);
    }

    public static String parseCharset(Map<String, String> headers) {
        return com.android.volley.toolbox.HttpHeaderParser.parseCharset(headers);
    }
}
