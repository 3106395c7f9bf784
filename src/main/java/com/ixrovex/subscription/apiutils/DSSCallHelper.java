/*
 * Sends requests to the subscription service through the shared VolleySingleton queue. Each result
 * goes to a RequestCompletionListener with the caller's requestId, carrying a payload on success
 * or an error message on failure. Rules and offers are fetched conditionally.
 * parseNetworkResponse, which Volley runs before delivery, stores Last-Modified and ETag in
 * default SharedPreferences and sets an AtomicBoolean when the response source header reports 304.
 * onResponse then reads the copy saved under "rules" or "offers" instead of the emptied body.
 * Subscription creation and lookup keep no cached state.
 */
package com.ixrovex.subscription.apiutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixrovex.authentication.subscription.models.ProductRules;
import com.ixrovex.authentication.subscription.models.Rule;
import com.ixrovex.authentication.subscription.models.Subscription;
import com.ixrovex.authentication.subscription.models.SubscriptionOffers;
import com.ixrovex.subscription.util.VolleySingleton;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subscription APIs helper methods <p/>
 */
public class DSSCallHelper {

    /**
     * These are response header names read in parseNetworkResponse; the response source header is
     * only checked for containing the text "304".
     */
    public static String ETAG = "ETag";
    public static String RESPONSE_CODE = "X-Android-Response-Source";
    public static String SERVER_LAST_MODIFIED = "Last-Modified";
    /**
     * Preference keys for stored validators are kept separate for rules and offers, so one fetch
     * does not overwrite the other's values.
     */
    public static String PREF_RULES_LAST_MODIFIED = "pref_rules_last_modified";
    public static String PREF_RULES_ETAG = "pref_rules_etag";
    public static String PREF_OFFERS_LAST_MODIFIED = "pref_offers_last_modified";
    public static String PREF_OFFERS_ETAG = "pref_offers_etag";

    /**
     * Posts the receipt and user details as form parameters. Success carries a null payload and
     * the response body is not read; any Volley error is reported with its message. A null
     * listener is allowed.
     */
    public static void createSubscription(final Context context, final String ssorId, final String email, final String receiptProductId,
                                          final String receiptStore, final String receiptData, final String firstName, final String lastName,
                                          final String phone, final int requestId, final RequestCompletionListener listener) {
        final String url = APIURIFactory.getDSSCreateSubscriptionURL(context);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        try {
                            if (listener != null)
                                listener.onComplete(true, requestId, null);
                        } catch (JsonParseException jsonParseException) {
                            if (listener != null)
                                listener.onComplete(false, requestId, jsonParseException.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onComplete(false, requestId, error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Each of the eight values is sent under its own key exactly as passed in.
                Map<String, String> params = new HashMap<String, String>();
                params.put("ssor_id", ssorId);
                params.put("email", email);
                params.put("receiptProductId", receiptProductId);
                params.put("receiptStore", receiptStore);
                params.put("firstName", firstName);
                params.put("lastName", lastName);
                params.put("phone", phone);
                params.put("receiptData", receiptData);
                return params;
            }
        };

        // The call returns at once; the listener is invoked later, when Volley delivers the
        // response or error.
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Loads the product rules, maps each rule's type text to Rule.Type, saves the result as JSON
     * under "rules" and delivers the ProductRules to the listener.
     */
    public static void fetchProductRules(final Context context, final int requestId, final RequestCompletionListener listener) {
        String url = APIURIFactory.getDSSRulesURL(context);
        // parseNetworkResponse sets this flag and onResponse reads it, and Volley calls them on
        // different threads, so an AtomicBoolean carries the 304 result between them. Each call
        // gets its own flag.
        final AtomicBoolean unChanged = new AtomicBoolean();
        unChanged.set(false);

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            ProductRules rules;
                            if (!unChanged.get()) { // changed on the server, parse the response
                                rules = new Gson().fromJson(result, ProductRules.class);
                            } // when not modified, pull rules out of preferences
                            else {
                                // Falls back to the last saved rules. If none were saved, the
                                // empty default makes Gson return null, which the check below
                                // reports as unavailable.
                                result = PreferenceManager.getDefaultSharedPreferences(context).getString("rules", "");
                                rules = new Gson().fromJson(result, ProductRules.class);
                            }
                            // A null result covers both an empty body and JSON without a rules
                            // list; both end in a failure message and nothing is saved.
                            if (rules == null || rules.getRules() == null) {
                                if (listener != null)
                                    listener.onComplete(false, requestId, "Rules temporarily unavailable");
                                return;
                            }
                            for (Rule rule : rules.getRules()) {
                                // Type text is matched ignoring case, so "Premium" becomes
                                // PREMIUM; any other text leaves the rule's type as it was.
                                if (rule.getType().equalsIgnoreCase("free")) {
                                    rule.setRuleType(Rule.Type.FREE);
                                } else if (rule.getType().equalsIgnoreCase("register")) {
                                    rule.setRuleType(Rule.Type.REGISTER);
                                } else if (rule.getType().equalsIgnoreCase("premium")) {
                                    rule.setRuleType(Rule.Type.PREMIUM);
                                }
                            }
                            // save the rules in SharedPrefs
                            result = new Gson().toJson(rules, ProductRules.class);
                            // The rules are serialized again after mapping, so the saved copy
                            // holds the mapped types. commit writes synchronously, and it also
                            // runs on the 304 path, rewriting the cached copy with the same data.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("rules", result).commit();

                            if (listener != null)
                                listener.onComplete(true, requestId, rules);
                        } catch (JsonParseException jsonParseException) {
                            if (listener != null)
                                listener.onComplete(false, requestId, jsonParseException.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onComplete(false, requestId, error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Passes the rules-specific preference keys.
                return getDSSHeaders(context, PREF_RULES_LAST_MODIFIED, PREF_RULES_ETAG);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Map<String, String> headers = response.headers;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // Validators from every response, 304 included, replace the stored ones. A missing
                // header gives null, and SharedPreferences treats putString with null as removing
                // the key.
                editor.putString(DSSCallHelper.PREF_RULES_LAST_MODIFIED, headers.get(DSSCallHelper.SERVER_LAST_MODIFIED));
                editor.putString(DSSCallHelper.PREF_RULES_ETAG, headers.get(DSSCallHelper.ETAG));
                editor.apply();
                String responseCode = headers.get(DSSCallHelper.RESPONSE_CODE);

                // On 304 the body is replaced by an empty one that keeps the status code, headers
                // and notModified flag. The base parser then yields an empty string and onResponse
                // uses the saved copy.
                if (responseCode.contains("304")) {
                    unChanged.set(true);
                    response = new NetworkResponse(response.statusCode, new byte[0], response.headers, response.notModified);
                }
                return super.parseNetworkResponse(response);
            }
        };
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Follows the same flow as fetchProductRules for offers. The offers are delivered without any
     * type mapping, and any null result, including an empty saved copy, is reported as
     * unavailable.
     */
    public static void fetchOffers(final Context context, final int requestId, final RequestCompletionListener listener) {
        String url = APIURIFactory.getDSSSubscriptionOffersURL(context);
        final AtomicBoolean unChanged = new AtomicBoolean();
        unChanged.set(false);

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String result) {
                        try {
                            SubscriptionOffers offers;
                            if (!unChanged.get()) { // changed on the server, parse the response
                                // Parsing comes before saving, so text that throws
                                // JsonParseException is not stored; the raw response text is saved
                                // as received, not re-serialized.
                                offers = new Gson().fromJson(result, SubscriptionOffers.class);
                                // save the offers in SharedPrefs
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("offers", result).commit();
                            } else {
                                String offersJSON = PreferenceManager.getDefaultSharedPreferences(context).getString("offers", "");
                                offers = new Gson().fromJson(offersJSON, SubscriptionOffers.class);
                            }

                            if (listener != null) {
                                if (offers == null) {
                                    listener.onComplete(false, requestId, "Offers temporarily unavailable");
                                } else {
                                    listener.onComplete(true, requestId, offers);
                                }
                            }
                        } catch (JsonParseException jsonParseException) {
                            if (listener != null)
                                listener.onComplete(false, requestId, jsonParseException.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onComplete(false, requestId, error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Passes the offers-specific preference keys.
                return getDSSHeaders(context, PREF_OFFERS_LAST_MODIFIED, PREF_OFFERS_ETAG);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Map<String, String> headers = response.headers;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString(DSSCallHelper.PREF_OFFERS_LAST_MODIFIED, headers.get(DSSCallHelper.SERVER_LAST_MODIFIED));
                editor.putString(DSSCallHelper.PREF_OFFERS_ETAG, headers.get(DSSCallHelper.ETAG));
                editor.apply();
                String responseCode = headers.get(DSSCallHelper.RESPONSE_CODE);
                // Applies the same 304 handling as the rules request.
                if (responseCode.contains("304")) {
                    unChanged.set(true);
                    response = new NetworkResponse(response.statusCode, new byte[0], response.headers, response.notModified);
                }
                return super.parseNetworkResponse(response);
            }
        };
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Fetches the subscription for ssorId and delivers the parsed Subscription. An empty or null
     * id fails at once on the caller's thread with a null payload, and no request is sent. The
     * listener is called without a null check, so it must not be null.
     */
    public static void fetchSubscription(final Context context, final int requestId, final String ssorId, final RequestCompletionListener listener) {
        if (TextUtils.isEmpty(ssorId)) {
            listener.onComplete(false, requestId, null);
        } else {
            String url = APIURIFactory.getDSSSubscriptionURL(context, ssorId);

            StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                // Gson returns null for an empty body, which is then reported as
                                // success with a null subscription.
                                Subscription subscription = new Gson().fromJson(result, Subscription.class);
                                listener.onComplete(true, requestId, subscription);
                            } catch (JsonParseException jsonParseException) {
                                listener.onComplete(false, requestId, jsonParseException.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onComplete(false, requestId, error.getMessage());
                }
            });
            int socketTimeout = 30000; // 30 secs timeout
            // The initial timeout is 30000 ms with one retry and a backoff multiplier of 1.
            // Volley's DefaultRetryPolicy adds the current timeout times the multiplier before
            // retrying, so the retry waits up to 60000 ms.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
            jsonObjectRequest.setRetryPolicy(policy);
            VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Builds the HTTP headers (User-Agent) sent with DSS requests.
     */
    private static Map<String, String> getDSSHeaders(Context context, String lastModifiedKey, String etagKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lastModified = "";
        if (lastModifiedKey.length() > 0)
            lastModified = prefs.getString(lastModifiedKey, "");
        String etag = prefs.getString(etagKey, "");

        Map<String, String> headers = new HashMap<>();
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        if (context != null) {
            // Builds "label/versionName http.agent": for example, label "App", version "2.1" and
            // agent "Dalvik/2.1.0" give "App/2.1 Dalvik/2.1.0".
            StringBuilder ua = new StringBuilder();
            ua.append(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            ua.append("/");
            // If the package is not found, the version is left out, giving "App/ Dalvik/2.1.0".
            try {
                ua.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
            }
            ua.append(" ").append(System.getProperty("http.agent"));

            headers.put("User-Agent", ua.toString());
        }
        return headers;
    }
}
