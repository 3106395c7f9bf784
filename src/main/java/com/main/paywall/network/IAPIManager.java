package com.main.paywall.network;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The account API as the paywall screens use it.
 */
public interface IAPIManager {

    void login(String email, String password, IResponseListener listener);

    void signup(String firstName, String lastName, String email, String password, String zipCode,
                IResponseListener listener);

    void socialRegistration(String token, String provider, String secret, IResponseListener listener);

    void sWGTokenSignin(Activity activity, String idToken, IResponseListener listener);

    void getTopic(String userId, IResponseListener listener);

    void postTopic(ArrayList<String> topics, String userId, boolean merge, IResponseListener listener);

    void logOutSession(IResponseListener listener);

    /** Asks for a password reset mail; success carries no data. */
    void forgotPassword(String email, IResponseListener listener);
}
