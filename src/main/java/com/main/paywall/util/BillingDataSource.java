package com.main.paywall.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's subscriptions: one billing client for the app, the subscriptions bought, the offers
 * of the SKUs asked for, and the purchase of one of them.
 */
public class BillingDataSource {

    private static BillingDataSource instance;

    private BillingClient billingClient;
    private final Map<String, SkuDetails> skuDetails = new LinkedHashMap<>();

    public static synchronized BillingDataSource getInstance() {
        if (instance == null) {
            instance = new BillingDataSource();
        }
        return instance;
    }

    /**
     * Connects to the store; the purchases made from now on reach the purchases listener.
     */
    public void startSetup(Activity activity, BillingClientStateListener stateListener,
                           PurchasesUpdatedListener purchasesUpdatedListener) {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(stateListener);
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /** The subscriptions this store account has bought. */
    public void queryPurchases(PurchasesResponseListener listener) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, listener);
    }

    /** The offers of the SKUs. */
    public void queryInventory(List<String> skus, SkuDetailsResponseListener listener) {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<>(skus))
                .setType(BillingClient.SkuType.SUBS)
                .build(), listener);
    }

    /** Keeps the offers the store answered, for a purchase to use. */
    public void addSkuDetails(List<SkuDetails> details) {
        if (details != null) {
            for (SkuDetails detail : details) {
                skuDetails.put(detail.getSku(), detail);
            }
        }
    }

    /** Buys the SKU through the store, if the store has offered it. */
    public void launchPurchaseFlow(Activity activity, String sku) {
        SkuDetails details = skuDetails.get(sku);
        if (details == null || billingClient == null) {
            LogUtil.e("BillingDataSource", "no offer for " + sku);
            return;
        }
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }
}
