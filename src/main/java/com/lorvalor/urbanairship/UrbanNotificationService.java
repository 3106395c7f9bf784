/*
 * Holds the notification dependencies for the whole process in the static instance field, which
 * the push factory reads for the alert store, the date format and the builder provider. The fields
 * are package-private and start null, so they must be set before any push is handled.
 */
package com.lorvalor.urbanairship;

import com.urbanairship.push.notifications.NotificationFactory;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.AlertDataStore;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;

import java.text.SimpleDateFormat;

public final class UrbanNotificationService {
    static UrbanNotificationService instance;//Singleton pattern

    SimpleDateFormat simpleDateFormat;

    NotificationBuilderProvider notificationBuilderProvider;
    AlertDataStore alertDataStore;
    NotificationFactory notificationFactory;

    /**
     * Will save notification alert to the alert data store
     */
    public final void saveNotification(NotificationData notification) {
        // Fails with a NullPointerException if alertDataStore was never assigned.
        alertDataStore.addData(notification);
    }
}
