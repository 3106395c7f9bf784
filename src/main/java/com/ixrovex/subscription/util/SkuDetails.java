package com.ixrovex.subscription.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store product's details, from the store's JSON: its SKU, type ("subs" or "inapp"), price and title.
 */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final String title;

    public SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        type = object.optString("type");
        price = object.optString("price");
        title = object.optString("title");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
