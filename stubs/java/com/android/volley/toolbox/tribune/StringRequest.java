// Stand-in for a vendor fork of Volley's toolbox (the fork isn't published): stock Volley's string request.
package com.android.volley.toolbox.tribune;

import com.android.volley.Response;

public class StringRequest extends com.android.volley.toolbox.StringRequest {
    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
