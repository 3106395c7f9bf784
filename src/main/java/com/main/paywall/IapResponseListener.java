package com.main.paywall;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Hears the store's answer about the subscription offers.
 */
public interface IapResponseListener {

    void onSuccess(List<SkuDetails> skuDetails);

    void onError(String message);
}
