/*
 * Receives notification action broadcasts, reports the push conversion to Urban Airship analytics,
 * and sends the same intent again to the read or save receiver named by the shared
 * UrbanNotificationService provider. UrbanNotificationService.instance must already have been set
 * by UAirshipAppHook.install.
 */
package com.lorvalor.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;

public class ProxyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ProxyReceiver", "onReceive");
        // The push payload travels in the additional_data bundle; without it nothing is forwarded.
        Bundle bundle = intent.getBundleExtra("additional_data");

        if (bundle == null) {
            Log.d("ProxyReceiver", "notificationBundle is null");
            return;
        }

        // A parsing failure is only logged, so the action is still forwarded.
        try {
            PushMessage pushMessage = new PushMessage(bundle);
            String metadata
                    = pushMessage.getMetadata();
            UAirship.shared().getAnalytics().setConversionSendId(pushMessage.getSendId());
            UAirship.shared().getAnalytics().setConversionMetadata(metadata);
        } catch (Throwable e) {
            Log.d("ProxyReceiver", "Could not parse push message");
        }


        String intentType = bundle.getString("EXTRA_INTENT_TYPE");

        NotificationBuilderProvider builderProvider = UrbanNotificationService.instance.notificationBuilderProvider;
        final Class<?> receiverClass;
        // Any type other than the read type, a missing one included, goes to the save receiver.
        if ("EXTRA_INTENT_TYPE_READ".equals(intentType)) {
            receiverClass = builderProvider.getReadArticleReceiver();
        } else {
            receiverClass = builderProvider.getSaveArticleReceiver();
        }

        // The intent keeps its extras; only its target class changes.
        intent.setClass(context, receiverClass);
        context.sendBroadcast(intent);
    }
}
