/*
 * Volley JSON request that saves a session cookie from each parsed response and can carry form
 * parameters. parseNetworkResponse passes the response headers to checkSessionCookie before the
 * base class parses the body. As a result, a Set-Cookie value starting with JSESSIONID reaches
 * AuthManager.Instance before the response is delivered.
 */
package com.ixrovex.authentication.subscription.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.ixrovex.authentication.management.AuthManager;

import java.util.Map;

import org.json.JSONObject;

public class JsonObjectRequest extends
		com.android.volley.toolbox.tribune.JsonObjectRequest {

	private final String SESSION_KEY = "JSESSIONID";
	private final String SET_COOKIE_KEY = "Set-Cookie";

	private final Map<String, String> _params;

	public JsonObjectRequest(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// A null body selects GET and any other body selects POST; this form sets no parameters.
		super(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
				listener, errorListener);

		_params = null;
	}

	public JsonObjectRequest(int method, String url,
			Map<String, String> params, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);

		_params = params;
	}

	public final void checkSessionCookie(Map<String, String> headers) {
		if (headers.containsKey(SET_COOKIE_KEY)
				&& headers.get(SET_COOKIE_KEY).startsWith(SESSION_KEY)) {
			String cookie = headers.get(SET_COOKIE_KEY);
			if (cookie.length() > 0) {
				// For "JSESSIONID=abc; Path=/" the first ";" part is "JSESSIONID=abc", and the
				// part after its "=", "abc", is stored.
				String[] splitCookie = cookie.split(";");
				String[] splitSessionId = splitCookie[0].split("=");
				String sessionId = splitSessionId[1];

				// save your JSESSIONID
				AuthManager.Instance.setSessionCookie(sessionId);
			}
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		checkSessionCookie(response.headers);

		return super.parseNetworkResponse(response);
	}

	@Override
	protected Map<String, String> getParams() {
		// Returns the map given to the second constructor, or null when the first constructor was
		// used.
		return _params;
	}

}
