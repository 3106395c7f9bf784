/*
 * Builds and broadcasts login and purchase result intents whose action is the app's package name
 * followed by a suffix from string resources, so receivers filter by that combined string. Each
 * send method copies its arguments into fixed extra keys and calls sendBroadcast on the given
 * context. The login path also maps a numeric provider id to a provider name when one is supplied.
 */
package com.ixrovex.subscription.util;

import android.content.Context;
import android.content.Intent;

import com.ixrovex.authentication.R;

public class AnswersNotification {

    public static void sendLoginNotifyIntent(Context context, String method, boolean success, String providerId) {
        Intent anotifyIntent = new Intent(getLoginIntent(context));

        anotifyIntent.putExtra("login_method", method);
        anotifyIntent.putExtra("login_success", success);

        // The login_provider extra is left out entirely when no id is given, and this check also
        // keeps the switch below from receiving null.
        if (providerId != null) {
            anotifyIntent.putExtra("login_provider", getProviderStringFromId(providerId));
        }

        context.sendBroadcast(anotifyIntent);
    }

    private static String getProviderStringFromId(String providerId) {
        // Any id other than "5" or "7", including "2", yields "Google" because of this starting
        // value.
        String provider = "Google";
        switch (providerId) {
            case "2":
                provider = "Google";
                break;
            case "5":
                provider = "Facebook";
                break;
            case "7":
                provider = "Twitter";
                break;
        }
        return provider;
    }

    public static String getLoginIntent(Context context) {
        return context.getApplicationContext().getPackageName() + context.getResources().getString(R.string.login_intent);
    }


    public static void sendPurchaseNotifyIntent(Context context, String price, String currency, String item_type, String name, String id, boolean success) {
        Intent anotifyIntent = new Intent(getPurchaseIntent(context));

        anotifyIntent.putExtra("purchase_price", price);
        anotifyIntent.putExtra("purchase_currency", currency);
        anotifyIntent.putExtra("purchase_item_type", item_type);
        anotifyIntent.putExtra("purchase_name", name);
        anotifyIntent.putExtra("purchase_item_id", id);
        anotifyIntent.putExtra("purchase_success", success);

        context.sendBroadcast(anotifyIntent);
    }

    public static String getPurchaseIntent(Context context) {
        return context.getApplicationContext().getPackageName() + context.getResources().getString(R.string.purchase_intent);
    }
}
