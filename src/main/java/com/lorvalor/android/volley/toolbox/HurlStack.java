/*
 * Wraps the library's HttpURLConnection stack so that it also implements this package's HttpStack.
 * The constructors only forward to the library's constructors, and performRequest sends the
 * request to the library implementation and rethrows its auth errors as this package's type.
 */
package com.lorvalor.android.volley.toolbox;

import com.lorvalor.android.volley.Request;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/** The served Volley's HttpURLConnection stack. */
public class HurlStack extends com.android.volley.toolbox.HurlStack implements HttpStack {

    public HurlStack() {
        super();
    }

    public HurlStack(UrlRewriter urlRewriter) {
        super(urlRewriter);
    }

    public HurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        super(urlRewriter, sslSocketFactory);
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, com.lorvalor.android.volley.AuthFailureError {
        // Calling super with the library request type selects the library's implementation, not
        // this override or the interface's default bridge.
        try {
            return super.performRequest((com.android.volley.Request<?>) request, additionalHeaders);
        } catch (com.android.volley.AuthFailureError e) {
            // An error that is already this package's type is rethrown unchanged; any other is
            // wrapped, keeping its message and cause.
            throw e instanceof com.lorvalor.android.volley.AuthFailureError
                    ? (com.lorvalor.android.volley.AuthFailureError) e
                    : new com.lorvalor.android.volley.AuthFailureError(e.getMessage(), e);
        }
    }
}
