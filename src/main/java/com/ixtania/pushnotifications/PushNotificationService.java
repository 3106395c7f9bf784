/*
 * Process-wide holder that install builds. It wires a shared date formatter, a PushAlertsStorage,
 * the given provider and the given factory. getInstance returns null until install runs, and a
 * second install replaces the instance. An incoming Pushly notification passes to the factory's
 * pushlyCreateNotification, then to saveNotification, then to the storage's addData.
 */
package com.ixtania.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pushly.android.models.PNNotification;
import com.selrator.BaseApplication;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.AlertDataStore;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class PushNotificationService {

    private static final String UA_KEY_NOTIFICATIONS = "KEY_NOTIFICATIONS";
    private static final String UA_KEY_ALERTS_ENABLED = "KEY_ALERTS_ENABLED";
    /**
     * A separate preferences file from PushAlertsStorage's "PUSH_PREFS"; here it is only read for
     * a log line.
     */
    private static final String URBAN_PREFS = "URBAN_PREFS";
    private static PushNotificationService instance;
    private static String TAG = "PushNotificationService";
    /**
     * Public because PushNotificationFactory reads it directly to check for duplicate ids.
     */
    public AlertDataStore alertDataStore;
    private SimpleDateFormat simpleDateFormat;
    private NotificationBuilderProvider notificationBuilderProvider;
    private PushNotificationFactory notificationFactory;

    public static PushNotificationService getInstance() {
        return instance;
    }

    public static void install(
            final BaseApplication application,
            final NotificationBuilderProvider provider,
            final PushNotificationFactory factory) {
        instance = new PushNotificationService();
        // Must match the factory's pattern, since stored timestamps are parsed with it.
        // PushAlertsStorage keeps its own clone, so later changes made through getDateFormat do
        // not reach the storage.
        instance.simpleDateFormat = new SimpleDateFormat("M/dd/yyyy h:mm a", Locale.getDefault());
        instance.simpleDateFormat.setTimeZone(TimeZone.getDefault());
        instance.alertDataStore = new PushAlertsStorage(application, instance.simpleDateFormat);
        instance.notificationBuilderProvider = provider;
        instance.notificationFactory = factory;

        // Only logs the old flag; nothing is copied into the new storage.
        Log.i("zl9", "wasUAAlertEnbled " + wasUAAlertEnabled(application));
    }

    private static boolean wasUAAlertEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(URBAN_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(UA_KEY_ALERTS_ENABLED, false);
    }

    public AlertDataStore getAlertsStorage() {
        return this.alertDataStore;
    }

    public SimpleDateFormat getDateFormat() {
        return simpleDateFormat;
    }

    public NotificationBuilderProvider getNotificationBuilderProvider() {
        return this.notificationBuilderProvider;
    }

    public PushNotificationFactory getNotificationFactory() {
        return this.notificationFactory;
    }

    public void pushlyRemoteNotificationReceived(Context context, PNNotification notification) {
        int mId = notification.getId();

        // The notification's own id becomes both the duplicate-check key and the stored record id.
        PushNotificationService.getInstance().notificationFactory.pushlyCreateNotification(notification, mId);
    }

    public void saveNotification(NotificationData data) {
        this.alertDataStore.addData(data);
    }
}
