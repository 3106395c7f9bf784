/*
 * Receives notification action broadcasts and reads the "additional_data" bundle from them. It
 * then retargets the same intent at the read or save receiver class. That class comes from the
 * NotificationBuilderProvider held by the OneSignalNotificationService singleton, and the intent
 * is broadcast again. The bundle's EXTRA_INTENT_TYPE value chooses which receiver.
 */
package com.ixtania.onesignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evrerel.flagship.features.notification.NotificationBuilderProvider;

public class OSProxyReceiver extends BroadcastReceiver {
    private static final String TAG = "OSProxyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "OS ProxyReceiver onReceive");

        Bundle notificationBundle = intent.getBundleExtra("additional_data");
        // Without the bundle, the intent is dropped and only a log line records it.
        if (notificationBundle != null) {
            forwardBroadCast(context, intent, notificationBundle);
        } else {
            Log.d(TAG, "notificationBundle is null");
        }
    }

    private void forwardBroadCast(Context context, Intent intent, Bundle notificationBundle)
    {
        NotificationBuilderProvider provider = OneSignalNotificationService.getInstance().getNotificationBuilderProvider();

        String type = notificationBundle.getString("EXTRA_INTENT_TYPE");
        // Only the exact value "EXTRA_INTENT_TYPE_READ" goes to the read receiver. Any other
        // value, including a missing type, goes to the save receiver.
        if ("EXTRA_INTENT_TYPE_READ".equals(type)) {
            intent.setClass(context, provider.getReadArticleReceiver());
        } else {
            intent.setClass(context, provider.getSaveArticleReceiver());
        }

        // The original intent, with all its extras, is re-sent, now addressed explicitly to the
        // chosen class.
        context.sendBroadcast(intent);
    }
}
