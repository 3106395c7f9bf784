/*
 * Lets stacks written against this package's Request type serve as the library's HttpStack,
 * because the library-facing default method forwards to the package-level one.
 */
package com.lorvalor.android.volley.toolbox;

import com.lorvalor.android.volley.Request;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

/** Performs an HTTP request (the served Volley's HttpStack, for this layer's requests). */
public interface HttpStack extends com.android.volley.toolbox.HttpStack {

    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, com.lorvalor.android.volley.AuthFailureError;

    /**
     * The cast throws ClassCastException for any library request that is not this package's
     * Request. The headers are copied into a new HashMap before they are forwarded.
     */
    @Override
    default HttpResponse performRequest(com.android.volley.Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, com.android.volley.AuthFailureError {
        return performRequest((Request<?>) request, new java.util.HashMap<>(additionalHeaders));
    }
}
