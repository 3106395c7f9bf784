package com.dorbeza.paywall.network;

import android.app.Activity;
import android.content.Context;

import com.dorbeza.config.AppConfig;
import com.dorbeza.paywall.network.response.ErrorResponse;
import com.dorbeza.paywall.network.response.LATUser;
import com.dorbeza.paywall.network.response.LATUserResponse;
import com.dorbeza.paywall.network.response.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorvalor.android.volley.VolleyError;
import com.main.paywall.network.IAPIManager;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.CommonUser;
import com.main.paywall.network.model.GetTopics;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import java.util.ArrayList;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * The account API of the paywall, on the paths under the paywall config's API base URL: sign-in,
 * registration, the consumer look-ups, social sign-on, the Google token sign-in and the user's
 * topics. Answers reach the listeners on the main thread.
 */
public class LATAPIManager implements IAPIManager {

    /** How a social sign-on ended. */
    public enum AuthResponse { Success, AccountCreated, AccountExists }

    private static final String MARKET = "app";

    private final Context context;
    private final AppConfig appConfig;
    private CommonUser commonUser;

    public LATAPIManager(Context context, AppConfig appConfig) {
        this.context = context.getApplicationContext();
        this.appConfig = appConfig;
    }

    private String url(String path) {
        return appConfig.getPaywall().getApiBaseUrl() + path;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user of the last sign-in. */
    public CommonUser getCommonUser() {
        return commonUser;
    }

    private static CommonUser toCommonUser(LATUser consumer) {
        CommonUser user = new CommonUser();
        user.email = consumer.email;
        user.firstName = consumer.firstName;
        user.lastName = consumer.lastName;
        user.displayName = consumer.displayName != null ? consumer.displayName : consumer.email;
        user.guid = consumer.encryptedMasterId;
        user.guid2 = consumer.masterId;
        user.subscriptionProvider = consumer.providerName;
        return user;
    }

    private Single<CommonUser> consumerOf(LoginResponse login) {
        return LATAPIConnector.findConsumerByEncryptedMasterId(context, url("consumer/" + encode(login.encryptedMasterId)))
                .map(new Func1<LATUserResponse, CommonUser>() {
                    @Override
                    public CommonUser call(LATUserResponse response) {
                        commonUser = toCommonUser(response.consumer);
                        return commonUser;
                    }
                });
    }

    private static <T extends IDefaultAPIResponse> void deliver(Single<T> single, final IResponseListener listener) {
        single.observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<T>() {
            @Override
            public void onSuccess(T value) {
                listener.onSuccess(value);
            }

            @Override
            public void onError(Throwable error) {
                // the API's error answer carries its message (errMsg), as LATAPIConnector.forgotPassword reads it
                VolleyError answer = error instanceof VolleyError ? (VolleyError) error : null;
                String message = error.getMessage();
                if (answer != null && answer.networkResponse != null && answer.networkResponse.data != null) {
                    try {
                        ErrorResponse body = new Gson().fromJson(new String(answer.networkResponse.data), ErrorResponse.class);
                        if (body != null && body.errMsg != null) {
                            message = body.errMsg;
                        }
                    } catch (JsonParseException e) {
                        // the answer is not the API's JSON error: keep the error's own message
                    }
                }
                listener.onFailure(message);
            }
        });
    }

    @Override
    public void login(String email, String password, IResponseListener listener) {
        deliver(LATAPIConnector.authenticate(context, url("authenticate"), Utils.getServerTime(), email, password)
                .flatMap(new Func1<LoginResponse, Single<CommonUser>>() {
                    @Override
                    public Single<CommonUser> call(LoginResponse login) {
                        return consumerOf(login);
                    }
                }), listener);
    }

    /**
     * Creates the account; an account the API answers with its id can sign in at once.
     */
    @Override
    public void signup(final String firstName, final String lastName, String email, String password, String zipCode,
                       IResponseListener listener) {
        deliver(LATAPIConnector.createConsumer(context, url("consumer"), email, password, zipCode)
                .flatMap(new Func1<LoginResponse, Single<CommonUser>>() {
                    @Override
                    public Single<CommonUser> call(LoginResponse login) {
                        return consumerOf(login).map(new Func1<CommonUser, CommonUser>() {
                            @Override
                            public CommonUser call(CommonUser user) {
                                user.firstName = firstName;
                                user.lastName = lastName;
                                user.shouldSignInDirectly = true;
                                return user;
                            }
                        });
                    }
                }), listener);
    }

    /**
     * Signs on with a social network's token: the account API verifies it with the network and
     * answers with the account, as a sign-in does.
     */
    @Override
    public void socialRegistration(String token, String provider, String secret, IResponseListener listener) {
        deliver(LATAPIConnector.socialSignOn(context, url("social"), token, provider, secret)
                .flatMap(new Func1<LoginResponse, Single<CommonUser>>() {
                    @Override
                    public Single<CommonUser> call(LoginResponse login) {
                        return consumerOf(login);
                    }
                }), listener);
    }

    @Override
    public void sWGTokenSignin(Activity activity, String idToken, IResponseListener listener) {
        LATAPIConnector.integrateSwGToken(activity, url("swg"), idToken, listener);
    }

    /**
     * Ends a social sign-on: the account the sign-on page named by its master id, signed in if it
     * was made with this provider, else an account that exists under another sign-in.
     */
    public Single<AuthResponse> finishSocialSignIn(String masterId, final String provider) {
        return LATAPIConnector.findConsumerByEncryptedMasterId(context, url("consumer/" + encode(masterId)))
                .map(new Func1<LATUserResponse, AuthResponse>() {
                    @Override
                    public AuthResponse call(LATUserResponse response) {
                        LATUser consumer = response.consumer;
                        if (consumer.providerName != null && !consumer.providerName.equalsIgnoreCase(provider)) {
                            return AuthResponse.AccountExists;
                        }
                        commonUser = toCommonUser(consumer);
                        boolean created = response.providers == null || response.providers.isEmpty();
                        return created ? AuthResponse.AccountCreated : AuthResponse.Success;
                    }
                });
    }

    @Override
    public void getTopic(String userId, IResponseListener listener) {
        deliver(LATAPIConnector.getSelectedTopics(context, url("topics/" + encode(userId))), listener);
    }

    @Override
    public void postTopic(ArrayList<String> topics, String userId, boolean merge, IResponseListener listener) {
        Single<GetTopics> answer = LATAPIConnector.postTopic(context, url("topics"), topics, userId, MARKET, merge);
        deliver(answer, listener);
    }

    @Override
    public void forgotPassword(String email, final IResponseListener listener) {
        LATAPIConnector.forgotPassword(context, url("forgotpassword"), email)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject value) {
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onError(Throwable error) {
                        listener.onFailure(error.getMessage());
                    }
                });
    }

    /**
     * The session lives on this device only: ending it needs no call; the answer is the signed-out
     * (empty) user.
     */
    @Override
    public void logOutSession(IResponseListener listener) {
        commonUser = null;
        listener.onSuccess(new CommonUser());
    }
}
