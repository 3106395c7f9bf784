/*
 * Stores each purchase as Gson JSON in its own preferences file, keyed by SKU, so a later run can
 * read it back and check whether it was reported; removeSubscription drops the entry. Both writes
 * use commit(), which saves synchronously, and writeToDisk returns whether that save succeeded.
 */
package com.ixrovex.authentication.subscription.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * A store purchase kept on the device until it has been reported to the subscription service.
 */
public class PurchasedSku {
    private static final String PREFS = "purchased_skus";
    private final String sku;
    private final String originalJson;
    /**
     * Starts false; setReported changes only this object, so writeToDisk must run again for the
     * flag to persist.
     */
    private boolean reported;

    public PurchasedSku(String sku, String originalJson) {
        this.sku = sku;
        this.originalJson = originalJson;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public boolean writeToDisk(Context context) {
        return prefs(context).edit().putString(sku, new Gson().toJson(this)).commit();
    }

    public static PurchasedSku readFromDisk(Context context, String sku) {
        String json = prefs(context).getString(sku, null);
        // An unknown SKU yields null rather than an empty purchase, so callers must check before
        // use.
        return json == null ? null : new Gson().fromJson(json, PurchasedSku.class);
    }

    public static void removeSubscription(Context context, String sku) {
        prefs(context).edit().remove(sku).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
