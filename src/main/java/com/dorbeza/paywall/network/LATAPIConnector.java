/*
 * Sends the paywall's sign-in, account, password-reset, subscription and topic calls as HTTP
 * requests and turns each answer into a RxJava Single or Completable. Most methods build their
 * request inside the OnSubscribe, so nothing is queued until a subscriber arrives, and each new
 * subscription queues a fresh request. The only shared state is the singleton's request queue,
 * built once from the application context and used by every call. Answers are parsed with Gson or
 * org.json; depending on the method, failures reach the subscriber either as the raw VolleyError
 * or as an Exception with fixed text. integrateSwGToken is the exception: it subscribes to its own
 * Completable and reports to an IResponseListener instead.
 */
package com.dorbeza.paywall.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dorbeza.R;
import com.dorbeza.paywall.Constants;
import com.dorbeza.paywall.network.response.ErrorResponse;
import com.dorbeza.paywall.network.response.LATSubscription;
import com.dorbeza.paywall.network.response.LATUser;
import com.dorbeza.paywall.network.response.LATUserResponse;
import com.dorbeza.paywall.network.response.LoginResponse;
import com.dorbeza.paywall.network.response.Provider;
import com.main.paywall.PaywallHelper;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.GetTopics;
import com.main.paywall.ui.LoginActivity;
import com.lorvalor.android.volley.AuthFailureError;
import com.lorvalor.android.volley.DefaultRetryPolicy;
import com.lorvalor.android.volley.NoConnectionError;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.VolleyLog;
import com.lorvalor.android.volley.toolbox.JsonObjectRequest;
import com.lorvalor.android.volley.toolbox.StringRequest;
import com.lorvalor.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Completable;
import rx.CompletableSubscriber;
import rx.Single;
import rx.SingleSubscriber;

public class LATAPIConnector {
    /**
     * Used by both createSubscription overloads together with zero retries, so each receipt post
     * gets one attempt with a 20-second timeout and the queue never resends it after a timeout.
     */
    private static final int CREATE_SUB_TIMEOUT_MS = 20000;

    /**
     * Created lazily by getInstance; after that, every static call below reuses its queue.
     */
    private static LATAPIConnector mInstance;
    private RequestQueue mRequestQueue;

    //Error messages
    private static final String parseError = "Error parsing JSON feed";

    /**
     * Builds the queue once; all requests in this class share its worker threads and cache.
     */
    private LATAPIConnector(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Only the first caller's context is used, and it is turned into the application context so
     * the long-lived instance does not hold on to an Activity. Later calls return the same
     * instance whatever context they pass.
     */
    public static LATAPIConnector getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LATAPIConnector(context.getApplicationContext());
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    //*****************Auth***********************


    public static Single<LoginResponse> authenticate(final Context context, final String loginURL,
                                                     final String serverTime,
                                                     final String username, final String password) {

        // Posts a form sign-in with the server time and a partner token derived from it. The
        // request is queued only when the returned Single is subscribed.
        Single.OnSubscribe onSubscribe = new Single.OnSubscribe<LoginResponse>() {

            @Override
            public void call(final SingleSubscriber<? super LoginResponse> singleSubscriber) {
                // If hashing throws, the request still goes out, with an empty partner_token.
                String partnerTokenVal = "";
                try {
                    partnerTokenVal = Utils.md5Hash(serverTime, Constants.PASS_PHRASE_VALUE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A final copy lets the anonymous request class read the hash in getParams.
                final String finalPartnerTokenVal = partnerTokenVal;
                LATAPIConnector.getInstance(context).getRequestQueue().add(new StringRequest(Request.Method.POST, loginURL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Gson returns null for an empty body. That case and any parse failure
                            // both end in the same "Authentication failed" error.
                            LoginResponse responseObj = new Gson().fromJson(response, LoginResponse.class);
                            if (responseObj == null) throw new NullPointerException();
                            singleSubscriber.onSuccess(responseObj);
                        } catch (Throwable throwable) {
                            singleSubscriber.onError(new Exception("Authentication failed"));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The status code and body of the error are dropped, so a subscriber
                        // cannot tell a wrong password from a network fault.
                        singleSubscriber.onError(new Exception("Authentication failed"));
                    }
                }) {

                    // Tells the server the body is form-encoded, which matches the key/value pairs
                    // that StringRequest builds from getParams.
                    @Override
                    public String getBodyContentType() {
                        return "application/x-www-form-urlencoded";
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        // Read when the queue sends the request, which can be after this method
                        // has returned; the captured final arguments keep the values.
                        Map<String, String> params = new HashMap<>();
                        params.put("email", username);
                        params.put("password", password);
                        params.put("get_login_token", "true");
                        params.put("returnEncryptedMasterId", "true");
                        params.put("date_time", serverTime);
                        params.put("partner_token", finalPartnerTokenVal);
                        params.put("product_code", Constants.PRODUCT_CODE_VALUE);
                        return params;
                    }
                });

            }
        };

        return Single.create(onSubscribe);

    }

    /**
     * Exchanges a social sign-in token for a master id, then finishes the sign-in through the API
     * manager. Because it subscribes to its own Completable at the end, the request is queued as
     * soon as the method is called.
     */
    public static void integrateSwGToken(final Activity context,
                                         final String loginURL, final String token, final IResponseListener listener) {
        // The subscribe at the end ignores completion and sends any error, including the
        // VolleyError from the error path, to listener.onFailure as its message, which can be
        // null.
        Completable.create(new Completable.OnSubscribe() {

            @Override
            public void call(final CompletableSubscriber completableSubscriber) {
                // The progress indicator is shown only when the caller is a LoginActivity; any
                // other Activity gets no progress UI.
                if (context instanceof LoginActivity) {
                    ((LoginActivity) context).showProgress(true);
                }

                RequestQueue RequestQueue = LATAPIConnector.getInstance(context).getRequestQueue();


                // The response must be a JSON object with a string masterId, for example
                // {"masterId":"abc"}, which is then handed to finishSocialSignIn with the provider
                // label GOOGLE.
                StringRequest request = new StringRequest(Request.Method.POST, loginURL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Progress is hidden before parsing, so it is gone whether parsing
                        // succeeds or fails.
                        if (context instanceof LoginActivity) {
                            ((LoginActivity) context).showProgress(false);
                        }
                        try {
                            // A body that is not JSON, or one without masterId, throws
                            // JSONException and goes to the catch below.
                            JSONObject jsonObj = new JSONObject(response);
                            String masterId = jsonObj.getString("masterId");
                            ((LATAPIManager) PaywallHelper.getInstance().getAPIManager()).finishSocialSignIn(masterId, "GOOGLE").subscribe(new SingleSubscriber<LATAPIManager.AuthResponse>() {
                                @Override
                                public void onSuccess(LATAPIManager.AuthResponse authResponse) {
                                    Log.i("zl9", "onSuccess " + authResponse);
                                    // Success and AccountCreated fall through to the same branch,
                                    // which passes the manager's common user to the listener.
                                    // AccountExists only shows a toast, and the listener hears
                                    // nothing.
                                    switch (authResponse) {
                                        case Success:
                                        case AccountCreated:
                                            Toast.makeText(context, "Login Successful", Toast.LENGTH_LONG).show();
                                            listener.onSuccess(((LATAPIManager) PaywallHelper.getInstance().getAPIManager()).getCommonUser());
                                            break;
                                        case AccountExists:
                                            Toast.makeText(context, "Account Exists", Toast.LENGTH_LONG).show();
                                            break;
                                    }
                                }

                                // A failure in the second step shows the app-name message and
                                // forwards the throwable's message to the listener.
                                @Override
                                public void onError(Throwable throwable) {
                                    String msg = context.getString(R.string.app_name) + " account configuration failed";
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                    listener.onFailure(throwable.getMessage());
                                }
                            });
                        } catch (JSONException e) {
                            // A malformed first answer reaches the listener directly and is not
                            // passed through the Completable.
                            e.printStackTrace();
                            listener.onFailure(e.getMessage());
                        }
                        // Completion is signalled once this answer has been handled. It does not
                        // wait for the finishSocialSignIn result unless that Single finishes
                        // synchronously.
                        completableSubscriber.onCompleted();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String msg = context.getString(R.string.app_name) + " account configuration failed";
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        Log.i("zl9", "onErrorResponse " + error.getMessage());
                        // Reaches the listener through the error handler of the subscribe call
                        // below, after the toast has been shown.
                        completableSubscriber.onError(error);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("product_code", Constants.PRODUCT_CODE_VALUE);
                        try {
                            // The token is URL-encoded before it goes into the map. If encoding
                            // throws, id_token is left out and only product_code is sent.
                            params.put("id_token", URLEncoder.encode(token, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return params;
                    }
                };
                RequestQueue.add(request);

            }
        }).subscribe(() -> { }, throwable -> listener.onFailure(throwable.getMessage()));
    }

    /**
     * Signs on with a social network's token: the answer names the account as a sign-in does; a refusal reaches the
     * subscriber as the VolleyError with the API's answer.
     */
    public static Single<LoginResponse> socialSignOn(final Context context, final String url, final String token,
                                                     final String provider, final String secret) {
        // The request is queued per subscription, so resubscribing sends the token again.
        return Single.create(new Single.OnSubscribe<LoginResponse>() {
            @Override
            public void call(final SingleSubscriber<? super LoginResponse> singleSubscriber) {
                LATAPIConnector.getInstance(context).getRequestQueue().add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoginResponse responseObj;
                        try {
                            // Only JsonParseException is caught here. A body of the wrong shape
                            // that still parses gives an object with unset fields rather than an
                            // error.
                            responseObj = new Gson().fromJson(response, LoginResponse.class);
                        } catch (JsonParseException parseException) {
                            singleSubscriber.onError(new Exception(parseError));
                            return;
                        }
                        // An empty body makes Gson return null, which is reported with the same
                        // parse message as malformed JSON.
                        if (responseObj == null) {
                            singleSubscriber.onError(new Exception(parseError));
                        } else {
                            singleSubscriber.onSuccess(responseObj);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The VolleyError is passed on as is, so callers can inspect
                        // networkResponse for the status and body.
                        singleSubscriber.onError(error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("token", token);
                        params.put("provider", provider);
                        params.put("secret", secret);
                        params.put("product_code", Constants.PRODUCT_CODE_VALUE);
                        return params;
                    }
                });
            }
        });
    }

    //*****************Consumer***********************

    public static Single<LoginResponse> createConsumer(final Context context, final String url,
                                                       final String email, final String password, final String zip) {


        // Registers a new account by posting the JSON built by generateImportParams, with opt-out
        // fixed to "false". Volley's JsonObjectRequest sends this as a POST because it has a body.
        Single.OnSubscribe onSubscribe = new Single.OnSubscribe<LoginResponse>() {

            @Override
            public void call(final SingleSubscriber<? super LoginResponse> singleSubscriber) {
                // The body is rebuilt on each subscription from the captured arguments.
                JSONObject creatorJson = generateImportParams(email, password, zip, "false");
                LATAPIConnector.getInstance(context).getRequestQueue().add(new JsonObjectRequest(
                        url, creatorJson, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The org.json object is turned back into a string so Gson can map it
                            // to LoginResponse.
                            LoginResponse responseObj = new Gson().fromJson(response.toString(), LoginResponse.class);
                            if (responseObj == null) {
                                throw new NullPointerException();
                            }
                            singleSubscriber.onSuccess(responseObj);
                        } catch (Throwable throwable) {
                            // Any parse failure or a null result is reported with the parse
                            // message. The HTTP error path below passes the VolleyError through
                            // instead.
                            singleSubscriber.onError(new Exception(parseError));
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        singleSubscriber.onError(error);
                    }
                }));

            }
        };

        return Single.create(onSubscribe);
    }


    /**
     * Builds the import document, for example
     * {"consumerCoreProfile":{"email":e,"userName":e,"tos":true,"optout":"false","zipCode":z},"products":{"code":P},"providers":{"email":e,"password":p}}.
     * The email is used three times and tos is always true.
     */
    private static JSONObject generateImportParams(String email, String password, String zipCode, String optoutVal) {
        JSONObject importParams = new JSONObject();
        JSONObject profile = new JSONObject();
        JSONObject products = new JSONObject();
        JSONObject providers = new JSONObject();
        try {
            // Child objects are attached before they are filled; this works because the parent
            // keeps a reference to each child, not a copy of it.
            importParams.put("consumerCoreProfile", profile);
            profile.put("email", email);
            profile.put("userName", email);
            profile.put("tos", true);
            profile.put("optout", optoutVal);
            profile.put("zipCode", zipCode);
            importParams.put("products", products);
            products.put("code", new String(Constants.PRODUCT_CODE_VALUE));
            importParams.put("providers", providers);
            providers.put("email", new String(email));
            providers.put("password", new String(password));
        } catch (JSONException e) {
            // If a put throws, the object built so far is returned and the request is sent with
            // whatever fields were set before the failure.
            e.printStackTrace();
        }
        return importParams;
    }

    /**
     * Looks up an account by email with a GET to the given URL and fills in the provider name on
     * the consumer.
     */
    public static Single<LATUserResponse> findConsumerByEmail(final Context context, final String checkIfEmailExistsURL, final String version, final String tokenVal) {
        return Single.create(new Single.OnSubscribe<LATUserResponse>() {

            @Override
            public void call(final SingleSubscriber<? super LATUserResponse> singleSubscriber) {
                LATAPIConnector.getInstance(context).getRequestQueue().add(new StringRequest(Request.Method.GET, checkIfEmailExistsURL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A null parse result is not rejected here: resolveExtraFields ignores
                            // it and the subscriber receives null.
                            LATUserResponse userResponse = new Gson().fromJson(response, LATUserResponse.class);
                            resolveExtraFields(userResponse);
                            singleSubscriber.onSuccess(userResponse);
                        } catch (Throwable throwable) {
                            // Parse failures and HTTP failures end in the same "Network error"
                            // text, so callers cannot tell them apart.
                            singleSubscriber.onError(new Exception("Network error"));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        singleSubscriber.onError(new Exception("Network error"));
                    }
                }));
            }
        });
    }

    /**
     * Same lookup keyed by the URL the caller built. Unlike the email lookup, a null result
     * becomes a parse error, and HTTP failures pass the VolleyError through.
     */
    public static Single<LATUserResponse> findConsumerByEncryptedMasterId(final Context context, final String url) {
        return Single.create(new Single.OnSubscribe<LATUserResponse>() {

            @Override
            public void call(final SingleSubscriber<? super LATUserResponse> singleSubscriber) {
                LATAPIConnector.getInstance(context).getRequestQueue().add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            LATUserResponse responseObj = new Gson().fromJson(response, LATUserResponse.class);
                            if (responseObj == null) throw new NullPointerException();
                            resolveExtraFields(responseObj);
                            singleSubscriber.onSuccess(responseObj);
                        } catch (Throwable throwable) {
                            singleSubscriber.onError(new Exception(parseError));
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        singleSubscriber.onError(error);
                    }
                }));

            }
        });
    }

    /**
     * Copies the first provider's name onto the consumer. With providers
     * [{providerName:"x"},{providerName:"y"}], consumer.providerName becomes "x". A null response,
     * a null consumer, an empty list or an empty first name leaves the consumer unchanged.
     */
    private static void resolveExtraFields(LATUserResponse responseObj) {
        if (responseObj == null) return;
        LATUser consumerObj = responseObj.consumer;
        if (consumerObj == null) return;
        ArrayList<Provider> providers = responseObj.providers;
        if (providers != null && providers.size() > 0) {
            final String providerName = providers.get(0).providerName;
            if (TextUtils.isEmpty(providerName)) return;
            consumerObj.providerName = providerName;
        }
    }

    public static void verifyDeviceSubscription(Context context, String userID, int paymentOption, String newSubscription, String signature, IOnCompletionListener completionListener) {
    }

    /**
     * Posts the email and product code as JSON and succeeds only when the answer's returnCode,
     * trimmed, equals "0".
     */
    public static Single<JSONObject> forgotPassword(final Context context, final String forgotPasswordURL, final String email) {
        return Single.create(new Single.OnSubscribe<JSONObject>() {

            @Override
            public void call(final SingleSubscriber<? super JSONObject> singleSubscriber) {
                JSONObject emailJson = new JSONObject();
                try {
                    emailJson.put("email", email);
                    emailJson.put("productCode", Constants.PRODUCT_CODE_VALUE);
                } catch (JSONException e) {
                    singleSubscriber.onError(e);
                }

                LATAPIConnector.getInstance(context).getRequestQueue().add(new JsonObjectRequest(
                        forgotPasswordURL, emailJson,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // Examples: returnCode " 0 " succeeds; "1" fails; a missing
                                // returnCode becomes "" through optString, which also fails with
                                // the generic message.
                                if (response != null) {
                                    String val = response.optString("returnCode");
                                    if (val != null && val.trim().equalsIgnoreCase("0")) {
                                        // success case
                                        singleSubscriber.onSuccess(response);
                                        return;
                                    }
                                }

                                singleSubscriber.onError(new Exception("Something went wrong, please try again later!"));
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Falls back to the raw VolleyError unless a friendlier message can be
                        // found below.
                        Exception errorException = error;
                        String errorMsg = null;
                        // The error body is decoded with the platform's default charset.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            errorMsg = new String(error.networkResponse.data);
                        }
                        ErrorResponse errorResponse = null;
                        if (errorMsg != null) {
                            try {
                                // The server's own error text is used when the body parses as
                                // ErrorResponse. A body that does not parse, or that Gson maps to
                                // null, leaves the raw error in place.
                                errorResponse = new Gson().fromJson(errorMsg, ErrorResponse.class);
                            } catch (JsonParseException parseException) {
                                errorResponse = null;
                            }
                        } else if (error instanceof NoConnectionError) {
                            errorResponse = new ErrorResponse();
                            errorResponse.errMsg = "There is a problem with your internet connection.";
                        }
                        if (errorResponse != null) {
                            // If the parsed ErrorResponse has no errMsg, the resulting Exception
                            // has a null message.
                            errorException = new Exception(errorResponse.errMsg);
                        }
                        singleSubscriber.onError(errorException);
                    }
                }));
            }
        });
    }

    //*****************Subscription***********************

    public static Single<LATSubscription> fetchSubscription(final Context context, final String url,
                                                            final String encryptedMasterID) {
        // Fetches the subscription record with a GET to the given URL.
        Single.OnSubscribe onSubscribe = new Single.OnSubscribe<LATSubscription>() {

            @Override
            public void call(final SingleSubscriber<? super LATSubscription> singleSubscriber) {

                // An empty or null master id fails at once with IllegalArgumentException, and no
                // request is queued. The id is only checked here and is not added to the request.
                if (TextUtils.isEmpty(encryptedMasterID)) {
                    singleSubscriber.onError(new IllegalArgumentException());
                    return;
                }

                LATAPIConnector.getInstance(context).getRequestQueue().add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // A null parse result from an empty body is passed to onSuccess as is.
                            LATSubscription subscription = new Gson().fromJson(response, LATSubscription.class);
                            singleSubscriber.onSuccess(subscription);
                        } catch (JsonParseException parseException) {
                            singleSubscriber.onError(new Exception("Network error"));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        singleSubscriber.onError(new Exception("Network error"));
                    }
                }));
            }
        };
        return Single.create(onSubscribe);
    }

    /**
     * Posts a store purchase receipt as a form with plan and market code. Any successful answer
     * completes, whatever its body.
     */
    public static Completable createSubscription(final Context context, final String creatSubURL,
                                                 final String encryptedMasterId,
                                                 final String userEmail,
                                                 final String purchaseToken,
                                                 final String plan,
                                                 final String marketCode) {
        return Completable.create(completableSubscriber -> {
            RequestQueue RequestQueue = LATAPIConnector.getInstance(context).getRequestQueue();
            // The response body is ignored; only success or failure matters.
            StringRequest request = new StringRequest(Request.Method.POST, creatSubURL, response -> {
                completableSubscriber.onCompleted();
            }, error -> {
                completableSubscriber.onError(error);
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ssor_id", encryptedMasterId);
                    params.put("email", userEmail);
                    params.put("receiptProductId", plan);
                    // The receipt store is always sent as Google, whatever the caller passes in.
                    params.put("receiptStore", "Google");
                    params.put("market_code", marketCode);
                    params.put("receiptData", purchaseToken);
                    return params;
                }
            };
            // Zero retries make the backoff multiplier irrelevant: one attempt that times out
            // after CREATE_SUB_TIMEOUT_MS.
            request.setRetryPolicy(new DefaultRetryPolicy(CREATE_SUB_TIMEOUT_MS, 0, 1.0f));
            RequestQueue.add(request);
        });
    }

    /**
     * Offer variant of the receipt post: it sends offer and offer-group ids instead of plan and
     * market code, as a JSON body rather than a form.
     */
    public static Completable createSubscription(final Context context, final String creatSubURL,
                                                 final String encryptedMasterId,
                                                 final String userEmail,
                                                 final String purchaseToken,
                                                 final String offer,
                                                 final String offerGroupId, String store) {
        return Completable.create(completableSubscriber -> {
            Map<String, String> params = new HashMap<>();
            params.put("ssor_id", encryptedMasterId);
            params.put("email", userEmail);
            params.put("receiptOfferId", offer);
            params.put("receiptOfferGroupId", offerGroupId);
            params.put("receiptStore", "Google");
            params.put("receiptData", purchaseToken);

            // The map's entries become the top-level fields of the JSON body.
            JSONObject paramObject = new JSONObject(params);
            // The answer must still parse as a JSON object; otherwise Volley reports a parse error
            // and the Completable fails even though the server accepted the post.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, creatSubURL, paramObject, response -> {
                completableSubscriber.onCompleted();
            }, error -> {
                completableSubscriber.onError(error);
            });

            request.setRetryPolicy(new DefaultRetryPolicy(CREATE_SUB_TIMEOUT_MS,
                    0,
                    1.0f));
            RequestQueue RequestQueue = LATAPIConnector.getInstance(context).getRequestQueue();
            RequestQueue.add(request);
        });
    }

    //*****************Other***********************

    public static Single<GetTopics> getSelectedTopics(final Context context, String getTopicURL) {

        // GETs the topics the user selected, sending the JSON content type and the API key header.
        Single.OnSubscribe onSubscribe = new Single.OnSubscribe<GetTopics>() {

            @Override
            public void call(final SingleSubscriber<? super GetTopics> singleSubscriber) {

                // The request is built on each subscription and queued at the end of call.
                StringRequest request = new StringRequest(Request.Method.GET, getTopicURL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only JsonParseException is caught. A null result from an empty body
                            // is passed to onSuccess as is.
                            GetTopics getTopics = new Gson().fromJson(response, GetTopics.class);
                            singleSubscriber.onSuccess(getTopics);
                        } catch (JsonParseException parseException) {
                            singleSubscriber.onError(new Exception("Network error"));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // HTTP failures lose their status and body and become "Network error".
                        singleSubscriber.onError(new Exception("Network error"));
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // postTopic sends the same header pair.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Content-Type", "application/json; charset=utf-8");
                        params.put("X-API-Key", "YOUR_API_KEY");
                        return params;
                    }
                };

                LATAPIConnector.getInstance(context).getRequestQueue().add(request);
            }
        };

        return Single.create(onSubscribe);

    }

    /**
     * Posts the topic list for a user and returns the topics the server answers with. With
     * shouldMerge set, the merge flag is sent as true.
     */
    public static Single<GetTopics> postTopic(final Context context, String postTopicURL,
                                              final ArrayList<String> postTopic, final String consumerId,
                                              final String market, final boolean shouldMerge) {

        Single.OnSubscribe onSubscribe = new Single.OnSubscribe<GetTopics>() {

            @Override
            public void call(final SingleSubscriber<? super GetTopics> singleSubscriber) {
                try {
                    JSONObject requestBody = new JSONObject();
                    // The list is copied into a JSON array in its order. Example body:
                    // {"userId":"c1","topics":["a","b"],"market":"m","merge":true}.
                    JSONArray topics = new JSONArray(postTopic);

                    requestBody.put("userId", consumerId);
                    requestBody.put("topics", topics);
                    requestBody.put("market", market);
                    requestBody.put("merge", shouldMerge);
                    // Serialized once so that getBody returns the same bytes each time the queue
                    // asks for them.
                    final String mRequestBody = requestBody.toString();

                    RequestQueue RequestQueue = LATAPIConnector.getInstance(context).getRequestQueue();
                    StringRequest request = new StringRequest(Request.Method.POST, postTopicURL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GetTopics getTopics = new Gson().fromJson(response, GetTopics.class);
                                singleSubscriber.onSuccess(getTopics);

                            } catch (Throwable throwable) {
                                // Every parse failure is reported as "Authentication failed", the
                                // same text as the HTTP error path below.
                                singleSubscriber.onError(new Exception("Authentication failed"));
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            singleSubscriber.onError(new Exception("Authentication failed"));
                        }
                    }) {

                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            try {
                                // Sends the body as UTF-8 bytes; a null body string sends no body.
                                return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                            } catch (UnsupportedEncodingException uee) {
                                // If the charset is rejected, the failure is logged and the
                                // request goes out with no body.
                                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                                        mRequestBody, "utf-8");
                                return null;
                            }
                        }

                        @Override
                        public String getBodyContentType() {
                            // Overrides StringRequest's form content type so the server reads the
                            // raw JSON body.
                            return "application/json; charset=utf-8";
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Content-Type", "application/json; charset=utf-8");
                            params.put("X-API-Key", "YOUR_API_KEY");
                            return params;
                        }
                    };
                    // Queued inside the try, so an exception while building the body means no
                    // request is queued.
                    RequestQueue.add(request);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        return Single.create(onSubscribe);

    }


}
