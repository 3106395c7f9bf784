// Stand-in for Play Billing's client (no app store can be had here, so no payment can be taken). The connection
// succeeds; the store's products are read from stubs/data/billing/products.json (their details as the store sends
// them); no purchase is ever owned, and a purchase flow ends with "billing unavailable", so nothing is bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code, String message) {
        if (code != BillingResponseCode.OK) {
            Log.i("BillingClient", message);
        }
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        handler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connected = false;
    }

    /** The purchases this store account owns: none, as the store takes no payment. */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final BillingResult answer = connected ? result(BillingResponseCode.OK, "") : disconnected();
        handler.post(() -> listener.onQueryPurchasesResponse(answer, new ArrayList<Purchase>()));
    }

    /** The store's details of those of the asked products that it sells as the asked type. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!connected) {
            final BillingResult answer = disconnected();
            handler.post(() -> listener.onSkuDetailsResponse(answer, null));
            return;
        }
        handler.post(() -> {
            List<SkuDetails> found = new ArrayList<>();
            BillingResult answer = result(BillingResponseCode.OK, "");
            try {
                for (SkuDetails details : products()) {
                    if (params.getSkusList().contains(details.getSku()) && details.getType().equals(params.getSkuType())) {
                        found.add(details);
                    }
                }
            } catch (IOException | JSONException e) {
                answer = result(BillingResponseCode.BILLING_UNAVAILABLE, "The store's products can't be read: " + e);
                found = null;
            }
            listener.onSkuDetailsResponse(answer, found);
        });
    }

    private static List<SkuDetails> products() throws IOException, JSONException {
        File file = new File("stubs/data/billing/products.json");
        if (!file.isFile()) {
            file = new File(System.getProperty("stubs.root", "."), "stubs/data/billing/products.json");
        }
        JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        List<SkuDetails> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            products.add(new SkuDetails(array.getJSONObject(i).toString()));
        }
        return products;
    }

    /** The store can't take payment here: the flow ends at once as "billing unavailable" and nothing is bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return disconnected();
        }
        final BillingResult answer = result(BillingResponseCode.BILLING_UNAVAILABLE,
                "This account can't pay for " + params.getSkuDetails().getSku() + ": the store takes no payment here.");
        handler.post(() -> purchasesListener.onPurchasesUpdated(answer, null));
        return answer;
    }

    /** Only an owned purchase can be acknowledged, and this store account owns none. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult answer = connected
                ? result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has the token " + params.getPurchaseToken() + ".")
                : disconnected();
        handler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }
}
