/*
 * Stand-in (part A) for the push SDK's notification callbacks.
 */
package com.pushly.android.callbacks;

import com.pushly.android.models.PNNotification;
import com.pushly.android.models.PNNotificationInteraction;

public interface PNNotificationLifecycleCallbacks {

    boolean onPushSDKDidReceiveNotificationDestination(String destination, PNNotificationInteraction interaction);

    void onPushSDKDidReceiveRemoteNotification(PNNotification notification);
}
