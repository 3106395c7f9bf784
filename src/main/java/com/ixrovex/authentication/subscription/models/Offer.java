package com.ixrovex.authentication.subscription.models;

import android.content.Context;
import android.text.TextUtils;

import com.ixrovex.authentication.R;

/**
 * A subscription offer of the subscription service, completed from the store's product details (Gson model).
 */
public class Offer {
    public enum Type {Subscription, InApp, ViewAd}

    private String name;
    private String text;
    private String price;
    private String type;
    private int plan_id;
    private int promotion_id;
    private String product_id;
    private int subscription_level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /** "subs" (the store's subscription type) or no type is a subscription, "inapp" a one-time product. */
    public Type getType() {
        if ("viewAd".equalsIgnoreCase(type)) {
            return Type.ViewAd;
        }
        if ("inapp".equalsIgnoreCase(type)) {
            return Type.InApp;
        }
        return Type.Subscription;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(int plan_id) {
        this.plan_id = plan_id;
    }

    public int getPromotion_id() {
        return promotion_id;
    }

    public void setPromotion_id(int promotion_id) {
        this.promotion_id = promotion_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public int getSubscription_level() {
        return subscription_level;
    }

    /** An offer can be shown once it has a name and a price (an ad offer needs only its name). */
    public boolean isValid() {
        if (getType() == Type.ViewAd) {
            return !TextUtils.isEmpty(name);
        }
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(price) && plan_id > 0;
    }

    public String generateSku(Context context) {
        return generateSku(context, plan_id, promotion_id);
    }

    /** The store SKU: plan id, promotion id and the market code, e.g. 201610, 1 and "98" give "201610198". */
    public static String generateSku(Context context, int planId, int promotionId) {
        return String.valueOf(planId) + promotionId + context.getString(R.string.dss_market_code);
    }
}
