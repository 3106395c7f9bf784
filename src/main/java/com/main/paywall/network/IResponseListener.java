package com.main.paywall.network;

/**
 * Hears the end of an account API call.
 */
public interface IResponseListener {

    void onSuccess(IDefaultAPIResponse response);

    void onFailure(String failureMessage);
}
