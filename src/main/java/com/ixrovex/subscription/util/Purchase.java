/*
 * Parses a store purchase's JSON once in the constructor into final fields, keeping the raw text
 * and the caller-supplied item type beside them. Malformed JSON makes the constructor throw
 * JSONException, so no partial purchase is built.
 */
package com.ixrovex.subscription.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase, from the store's JSON: SKU, order, token and the developer payload given when buying.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String sku;
    private final String orderId;
    private final String token;
    private final String developerPayload;

    public Purchase(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.originalJson = json;
        JSONObject object = new JSONObject(json);
        // optString returns an empty string, not null, for a missing key, so every parsed field is
        // non-null even when the JSON lacks it.
        sku = object.optString("productId");
        orderId = object.optString("orderId");
        token = object.optString("purchaseToken");
        developerPayload = object.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
