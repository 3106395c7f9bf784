/*
 * Receives read and save action broadcasts and re-sends the same intent to the receiver class
 * named by PushNotificationService's provider for that action. The provider used here is the
 * unwrapped one held by the service, not the per-payload wrapper. An intent without an
 * "additional_data" bundle is only logged.
 */
package com.ixtania.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evrerel.flagship.features.notification.NotificationBuilderProvider;

public class PushNotificationProxyReceiver extends BroadcastReceiver {

    private static final String TAG = "PushNotificationProxyReceiver";

    private void forwardBroadCast(Context context, Intent intent, Bundle extras) {
        NotificationBuilderProvider provider = PushNotificationService.getInstance().getNotificationBuilderProvider();
        String type = extras.getString(PushNotificationFactory.EXTRA_INTENT_TYPE);
        // Only the READ value selects the read receiver; a missing type or any other value selects
        // the save receiver.
        Class<?> cls = (PushNotificationFactory.EXTRA_INTENT_TYPE_READ.equals(type) ?
                provider.getReadArticleReceiver() : provider.getSaveArticleReceiver());
        // setClass makes the re-sent broadcast explicit, while keeping the original action and
        // extras.
        intent.setClass(context, cls);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "PN ProxyReceiver onReceive");

        Bundle extras = intent.getBundleExtra("additional_data");
        if (extras != null) {
            forwardBroadCast(context, intent, extras);
        } else {
            Log.d(TAG, "notificationBundle is null");
        }
    }
}
