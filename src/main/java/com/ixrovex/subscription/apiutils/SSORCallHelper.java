/*
 * Sends sign-on service requests through the shared Volley queue from VolleySingleton and reports
 * each outcome to a RequestCompletionListener, tagged with the caller's requestId. Each public
 * method builds its URL through APIURIFactory and creates a request with two callbacks: a success
 * listener that parses the body with Gson into a model, and an error listener that forwards the
 * Volley message. It then adds the request to the queue, so results arrive later and
 * asynchronously. authenticate hashes a caller-supplied time string into its partner token, and
 * getServerTime's documented job is to supply that time. The private helpers build the import
 * body, pull validation messages out of a response, and copy the first provider's name onto a
 * found consumer.
 */
package com.ixrovex.subscription.apiutils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixrovex.authentication.R;
import com.ixrovex.authentication.subscription.models.ConsumerProvider;
import com.ixrovex.authentication.subscription.models.FindConsumerResponse;
import com.ixrovex.authentication.subscription.models.ServerTimeResponse;
import com.ixrovex.authentication.subscription.models.SignOnConsumer;
import com.ixrovex.authentication.subscription.models.SignOnResponse;
import com.ixrovex.authentication.subscription.models.UpdateResponse;
import com.ixrovex.authentication.subscription.util.HttpClientHelper;
import com.ixrovex.authentication.subscription.util.JsonObjectRequest;
import com.ixrovex.subscription.util.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all SSOR authentication related calls to the web service in order to communicate with
 * SSOR
 *
 */
public class SSORCallHelper {
    /**
     * get the current time from the SSOR server; the time is used to build the partner token
     */
    public static void getServerTime(final Context context,
                                     final int requestId,
                                     final RequestCompletionListener listener) {
        // The server-time URL comes from APIURIFactory, and the request is a GET with no body, so
        // nothing but the URL is sent.
        String url = APIURIFactory.getSSORServerTimeURL(context);
        VolleySingleton.getInstance(context).getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, url, null, null,
                // the params can be null for a GET request
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stays null unless Gson succeeds, so the finally block below treats both
                        // a thrown parse error and a null result from Gson as a failure.
                        ServerTimeResponse serverTimeResponse = null;
                        try {
                            Gson gson = new Gson();
                            // Gson maps JSON text, so the already-parsed JSONObject is turned back
                            // into a string before being bound to ServerTimeResponse.
                            serverTimeResponse = gson.fromJson(response.toString(), ServerTimeResponse.class);
                        } catch (JsonParseException e) {
                            // reported as a failure by the finally block
                            return;
                        } finally {
                            // A finally block runs even after the catch's return, so this check
                            // reports each parsed response exactly once: the model on success, a
                            // fixed message on failure.
                            if (null == serverTimeResponse) {
                                listener.onComplete(false, requestId, "Error parsing JSON feed");
                            } else {
                                listener.onComplete(true, requestId, serverTimeResponse);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures never reach the parser; the listener gets false with
                // Volley's own message as the third argument.
                listener.onComplete(false, requestId, error.getMessage());
            }
        }));
    }

    /**
     * authenticates the credentials and requests a login token; the partner token is a hash of
     * the server time and the product phrase
     */
    public static void authenticate(final Context context,
                                    final int requestId,
                                    final String currentTimeISO,
                                    final String email,
                                    final String password,
                                    final RequestCompletionListener listener) {
        String url = APIURIFactory.getAuthenticateURL(context);

        // Starts empty so partnerToken is assigned even when md5Hash throws; in that case the
        // stack trace is printed and the request still goes out.
        String hashed = "";
        try {
            hashed = HttpClientHelper.md5Hash(currentTimeISO, context.getString(R.string.product_phrase));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A final copy is needed because the anonymous getParams override below captures it.
        final String partnerToken = hashed;

        VolleySingleton volleySingleton = VolleySingleton.getInstance(context);
        // A POST whose body is the form fields from getParams; the response arrives as raw text
        // and is parsed into SignOnResponse.
        StringRequest stylesRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        SignOnResponse authenticationResponse = null;
                        try {
                            Gson gson = new Gson();
                            authenticationResponse = gson.fromJson(response, SignOnResponse.class);
                        } catch (JsonParseException e) {
                            // reported as a failure by the finally block
                            return;
                        } finally {
                            // Same single-callback rule as getServerTime: finally decides from
                            // whether Gson produced a model, including after the catch's return.
                            if (null != authenticationResponse) {
                                listener.onComplete(true, requestId, authenticationResponse);
                            } else {
                                listener.onComplete(false, requestId, "Error parsing JSON feed");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onComplete(false, requestId, error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body and form-encodes the pairs; it is
                // not called at construction time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);
                params.put("get_login_token", "true");
                params.put("returnEncryptedMasterId", "true");
                // date_time carries the same currentTimeISO that was hashed into partner_token, so
                // the time and token sent in one request always match.
                params.put("date_time", currentTimeISO);
                params.put("partner_token", partnerToken);
                // The product code is read from resources on each call, so it follows the app's
                // string resources.
                params.put("product_code", context.getString(R.string.product_code));
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as form fields, matching the key-value map from getParams.
                return "application/x-www-form-urlencoded";
            }
        };
        volleySingleton.getRequestQueue().add(stylesRequest);
    }

    /**
     * builds the request body for importing a consumer
     */
    private static JSONObject generateImportParams(Context context, String consumerProviderId, String password, boolean isOptedOut) {
        JSONObject parentObject = new JSONObject();
        JSONObject consumerCoreProfile = new JSONObject();
        JSONObject products = new JSONObject();
        JSONObject providers = new JSONObject();
        try {
            parentObject.put("consumerCoreProfile", consumerCoreProfile);
            // The single consumerProviderId fills the profile email, the userName and the provider
            // email.
            consumerCoreProfile.put("email", consumerProviderId);
            consumerCoreProfile.put("userName", consumerProviderId);
            consumerCoreProfile.put("tos", new String("t"));
            // Stored as a JSON boolean, not a string like tos.
            consumerCoreProfile.put("optout", isOptedOut);

            parentObject.put("products", products);
            products.put("code", new String(context.getString(R.string.product_code)));

            parentObject.put("providers", providers);
            providers.put("email", new String(consumerProviderId));
            providers.put("password", new String(password));
        } catch (JSONException e) {
            // On a JSONException the partly built object is still returned, so the caller always
            // gets a non-null body.
            e.printStackTrace();
        }
        return parentObject;
    }

    /**
     * reports a validation error message found in the response to the listener and returns
     * whether one was found
     */
    private static boolean checkForErrorMessage(Context context, int requestId, String response, RequestCompletionListener listener) {
        // Returns true only when an errMsgs entry was found, and in that case the listener has
        // already been called; a caller that gets true must not call it again.
        boolean hadError = false;
        try {
            // A body that is not a JSON object throws here, gets caught, and yields false, so the
            // caller falls back to its generic failure.
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("validationErrors")) {
                JSONObject validationErrors = jsonObject.getJSONObject("validationErrors");
                if (validationErrors.has("errMsgs")) {
                    // replace the default product name in the message with the market name
                    String errMsg = validationErrors.getString("errMsgs");
                    // Every occurrence of the literal placeholder is swapped for the market name
                    // resource. For example, "Default Product Name account exists" becomes the
                    // market name followed by " account exists".
                    errMsg = errMsg.replace("Default Product Name", context.getString(R.string.market_name));

                    Log.i("zl", "validationErrors.has(ERR_MSGS) " + errMsg);
                    listener.onComplete(false, requestId, errMsg);
                    hadError = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hadError;
    }

    /**
     * Imports a new consumer and reports a SignOnResponse on success. firstName is used only in
     * the URL, while the id and password appear in both the URL and the JSON body; opt-out is
     * always sent as false.
     */
    public static void createConsumer(final Context context,
                                      final int requestId,
                                      String firstName,
                                      final String consumerProviderId,
                                      final String password,
                                      final RequestCompletionListener listener) {
        String url = APIURIFactory.getSSORConsumerImportURL(context, firstName, consumerProviderId, password);
        JSONObject params = generateImportParams(context, consumerProviderId, password, false);
        JsonObjectRequest stylesRequest = new JsonObjectRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Unlike the other handlers, the catch here does not return, but the
                        // outcome is the same because finally decides from whether importResponse
                        // is null.
                        SignOnResponse importResponse = null;
                        try {
                            Gson gson = new Gson();
                            importResponse = gson.fromJson(response.toString(), SignOnResponse.class);
                        } catch (JsonParseException e) {
                            // reported as a failure by the finally block
                        } finally {
                            if (null == importResponse) {
                                listener.onComplete(false, requestId, "Error parsing JSON feed");
                            } else {
                                listener.onComplete(true, requestId, importResponse);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onComplete(false, requestId, error.getMessage());
            }
        });
        // Queuing is the last step; the listener is called later from one of the two callbacks
        // above.
        VolleySingleton.getInstance(context).getRequestQueue().add(stylesRequest);
    }

    /**
     * Retrieves the consumer by their email (also known as their "userName" or "provider id")
     */
    public static void findConsumerByEmail(final Context context,
                                           final int requestId,
                                           final String ssorToken,
                                           final String email,
                                           final RequestCompletionListener listener) {
        // The sign-on token and the email are both carried in the URL of this GET.
        String url = APIURIFactory.getFindConsumerURL(context, ssorToken, email);
        StringRequest stylesRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        FindConsumerResponse authenticationResponse = null;
                        try {
                            Gson gson = new Gson();
                            authenticationResponse = gson.fromJson(response, FindConsumerResponse.class);
                        } catch (JsonParseException e) {
                            // reported as a failure by the finally block
                            return;
                        } finally {
                            if (null != authenticationResponse) {
                                // Runs before the listener is called, so the consumer handed over
                                // already has providerName filled in when the service lists a
                                // provider.
                                resolveExtraFields(authenticationResponse);
                                listener.onComplete(true, requestId, authenticationResponse);
                            } else {
                                listener.onComplete(false, requestId, "Error parsing JSON feed");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onComplete(false, requestId, error.getMessage());
            }
        });
        VolleySingleton.getInstance(context).getRequestQueue().add(stylesRequest);
    }

    /**
     * Copies a provider name onto the consumer only when there is a consumer, the providers list
     * has at least one entry, and the first entry's name is non-empty; otherwise the response is
     * left unchanged. For example, providers [{providerName:"x"},{providerName:"y"}] sets "x", and
     * later entries are ignored.
     */
    private static void resolveExtraFields(FindConsumerResponse authenticationResponse) {
        if (authenticationResponse != null) {
            SignOnConsumer consumer = authenticationResponse.getConsumer();
            if (consumer != null) {
                ArrayList<ConsumerProvider> providerList = authenticationResponse.getProviders();
                if (providerList != null && providerList.size() > 0) {
                    String providerName = providerList.get(0).getProviderName();
                    if (!TextUtils.isEmpty(providerName)) {
                        consumer.setProviderName(providerName);
                    }
                }
            }
        }
    }

    /**
     * Updates the consumer's first name and email (also known as their "userName" or "provider id")
     */
    public static void updateConsumerInfo(final Context context,
                                          final int requestId,
                                          final String ssorToken,
                                          final String newFirstName,
                                          final String newEmail,
                                          final RequestCompletionListener listener) {
        // The new first name and email travel in the URL of a GET; no body is sent.
        String url = APIURIFactory.getUpdateConsumerURL(context, ssorToken, newFirstName, newEmail);
        StringRequest stylesRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UpdateResponse authenticationResponse = null;
                        try {
                            Gson gson = new Gson();
                            // A parse error falls through without returning, so finally still runs
                            // and can examine the raw response text.
                            authenticationResponse = gson.fromJson(response, UpdateResponse.class);
                        } catch (JsonParseException e) {
                            // reported as a failure by the finally block
                        } finally {
                            // Success needs both a parsed response and a non-null profile
                            // response. A body that parses but lacks the profile is then checked
                            // for validationErrors.errMsgs, whose message is reported instead of
                            // the generic one.
                            if (null != authenticationResponse
                                    && authenticationResponse.getProfileResponse() != null) {
                                listener.onComplete(true, requestId, authenticationResponse);
                            } else {
                                // check if the response is a ValidationErrors
                                if (checkForErrorMessage(context, requestId, response, listener)) {
                                    // nothing to do
                                } else {
                                    // Reached only when checkForErrorMessage found no message and
                                    // therefore has not called the listener, which keeps it to one
                                    // callback per response.
                                    listener.onComplete(false, requestId, "Error parsing JSON feed");
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onComplete(false, requestId, error.getMessage());
            }
        });
        VolleySingleton.getInstance(context).getRequestQueue().add(stylesRequest);
    }

    /**
     * Same flow as findConsumerByEmail, including resolveExtraFields before the callback, but the
     * consumer is looked up by the encrypted master id placed in the URL.
     */
    public static void findConsumerByEncryptedMasterId(final Context context,
                                                       final int requestId,
                                                       final String ssorToken,
                                                       final String encryptedMasterId,
                                                       final RequestCompletionListener listener) {
        // The token and the encrypted master id both go into the URL of this GET.
        String url = APIURIFactory.getFindConsumerByEncryptedMasterIdURL(context, ssorToken, encryptedMasterId);
        StringRequest stylesRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        FindConsumerResponse authenticationResponse = null;
                        try {
                            Gson gson = new Gson();
                            authenticationResponse = gson.fromJson(response, FindConsumerResponse.class);
                        } catch (JsonParseException e) {
                            // reported as a failure by the finally block
                            return;
                        } finally {
                            if (null != authenticationResponse) {
                                resolveExtraFields(authenticationResponse);
                                listener.onComplete(true, requestId, authenticationResponse);
                            } else {
                                listener.onComplete(false, requestId, "Error parsing JSON feed");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onComplete(false, requestId, error.getMessage());
            }
        });
        VolleySingleton.getInstance(context).getRequestQueue().add(stylesRequest);
    }

    /**
     * Asks the service to send a password-reset email and passes the raw JSON reply to the
     * listener. The body holds the email, the product code, and the landing page URL from
     * APIURIFactory.
     */
    public static void forgotPassword(final Context context,
                                      final int requestId,
                                      final String ssorToken,
                                      final String email,
                                      final RequestCompletionListener listener) {
        String url = APIURIFactory.getSSORForgotPasswordURL(context, ssorToken);
        JSONObject forgotPasswordParams = new JSONObject();
        try {
            forgotPasswordParams.put("email", email);
            forgotPasswordParams.put("productCode", context.getString(R.string.product_code));
            forgotPasswordParams.put("landingPage", APIURIFactory.getResetPasswordLandingPage(context));
        } catch (JSONException e) {
            // A JSONException while filling the body is reported to the listener as a failure with
            // a fixed message.
            listener.onComplete(false, requestId, "Failed to send forgot password email");
        }
        JsonObjectRequest request = new JsonObjectRequest(
                url,
                forgotPasswordParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // No model is parsed and no validation check is made; any response Volley
                        // delivers as a success is reported as true with the JSONObject itself.
                        listener.onComplete(true, requestId, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onComplete(false, requestId, error.getMessage());
                    }
                });
        // As in the other methods, the request only starts once it is on the shared queue, and
        // completion is reported through the two callbacks.
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }
}
