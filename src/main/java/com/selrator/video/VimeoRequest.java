/*
 * A Volley GET request that decodes the response body as JSON into VimeoMeta with Gson and passes
 * the result to the success listener. Parse failures are turned into a VolleyError so they reach
 * the error listener instead.
 */
package com.selrator.video;

import com.google.gson.Gson;
import com.evrerel.flagship.json.VimeoMeta;
import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class VimeoRequest extends Request<VimeoMeta> {

  private final Gson gson = new Gson();
  private final Response.Listener<VimeoMeta> listener;

  public VimeoRequest(String url, Response.Listener<VimeoMeta> listener, Response.ErrorListener errorListener) {
    super(Request.Method.GET, url, errorListener);
    this.listener = listener;
  }

  @Override
  protected void deliverResponse(VimeoMeta response) {
    // Receives the object produced by parseNetworkResponse; Gson returns null for an empty body,
    // and VimeoHandler then yields null too.
    listener.onResponse(response);
  }

  @Override
  protected Response<VimeoMeta> parseNetworkResponse(NetworkResponse response) {
    try {
      VimeoMeta parse = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.data)), VimeoMeta.class);
      // Cache entry is derived from the response headers, so the queue may reuse the response.
      return Response.success(parse,
        HttpHeaderParser.parseCacheHeaders(response));

    } catch (Throwable t) {
      // Routing parse errors here sends them to the error listener, which in the activity opens
      // the fallback page.
      return Response.error(new VolleyError(t));
    }
  }
}
