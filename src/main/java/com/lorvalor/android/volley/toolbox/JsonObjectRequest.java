/*
 * Sends an optional JSON object as the request body and parses the response body as a JSONObject.
 * The charset comes from the response headers, falling back to UTF-8, and the cache entry comes
 * from the cache headers.
 */
package com.lorvalor.android.volley.toolbox;

import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.ParseError;
import com.lorvalor.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/** A request whose answer is a JSON object; a body object makes it a POST. */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        // A null body object becomes a null body string, for which getBody returns null.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        // The method follows the body: null gives GET, and anything else gives POST.
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // PROTOCOL_CHARSET is used when the headers name no charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
