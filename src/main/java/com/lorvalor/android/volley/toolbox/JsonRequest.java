/*
 * Base for requests that send a JSON body as UTF-8 and deliver an answer of type T; subclasses
 * only parse. cancel clears the listener under mLock, and deliverResponse reads it under the same
 * lock, so a request cancelled before delivery calls no listener.
 */
package com.lorvalor.android.volley.toolbox;

import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.Response;

import java.nio.charset.StandardCharsets;

/** A request with an optional JSON body, whose answer is parsed by the subclass. */
public abstract class JsonRequest<T> extends Request<T> {

    /**
     * Subclasses also use this as the fallback charset for parsing responses.
     */
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Evaluates to "application/json; charset=utf-8", which matches the UTF-8 encoding in getBody.
     */
    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

    private final Object mLock = new Object();
    private Response.Listener<T> mListener;
    private final String mRequestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestBody = requestBody;
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (mLock) {
            mListener = null;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        Response.Listener<T> listener;
        synchronized (mLock) {
            listener = mListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // A null body means no body is sent.
        return mRequestBody == null ? null : mRequestBody.getBytes(StandardCharsets.UTF_8);
    }
}
