/*
 * Mirrors each constructor of Volley's NetworkResponse, so code in this layer can work with its
 * own type. from adapts any Volley response to this type.
 */
package com.lorvalor.android.volley;

import com.android.volley.Header;

import java.util.List;
import java.util.Map;

/** A server answer: status, body and headers. */
public class NetworkResponse extends com.android.volley.NetworkResponse {

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long networkTimeMs) {
        super(statusCode, data, headers, notModified, networkTimeMs);
    }

    public NetworkResponse(int statusCode, byte[] data, boolean notModified, long networkTimeMs, List<Header> allHeaders) {
        super(statusCode, data, notModified, networkTimeMs, allHeaders);
    }

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        super(statusCode, data, headers, notModified);
    }

    public NetworkResponse(byte[] data) {
        super(data);
    }

    public NetworkResponse(byte[] data, Map<String, String> headers) {
        super(data, headers);
    }

    public static NetworkResponse from(com.android.volley.NetworkResponse response) {
        // Null, and a response that is already this type, are returned as they are, with no new
        // object.
        if (response == null || response instanceof NetworkResponse) {
            return (NetworkResponse) response;
        }
        // The full header list is preferred because it keeps repeated header names. Only when it
        // is null does the copy fall back to the single-value map.
        if (response.allHeaders != null) {
            return new NetworkResponse(response.statusCode, response.data, response.notModified, response.networkTimeMs,
                    response.allHeaders);
        }
        return new NetworkResponse(response.statusCode, response.data, response.headers, response.notModified,
                response.networkTimeMs);
    }
}
