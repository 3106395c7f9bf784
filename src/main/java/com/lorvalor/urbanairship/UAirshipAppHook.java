/*
 * Sets up Urban Airship push when the application starts. It builds the shared
 * UrbanNotificationService with its date format, alert storage, builder provider and notification
 * factory, then takes off the Urban Airship SDK and plugs the factory into push. Last, it
 * registers an alerts manager that subscribes to the default topics. UAirship.shared is used only
 * after automaticTakeOff, and other classes read UrbanNotificationService.instance, which is set
 * here.
 */
package com.lorvalor.urbanairship;

import android.content.Context;

import com.selrator.BaseApplication;
import com.selrator.config.DefaultConfigManager;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.DefaultNotificationBuilderProvider;
import com.selrator.notifications.NotificationService;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.notifications.DefaultNotificationFactory;
import com.ixtania.plugins.ApplicationHook;
import com.lorvalor.android.volley.RequestQueue;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class UAirshipAppHook implements ApplicationHook {

    @Override
    public void install(BaseApplication host) {
        RequestQueue requestQueue = host.getMainAppController().getRequestQueue();

        DefaultConfigManager configManager = (DefaultConfigManager) host.getConfigManager();
        DefaultNotificationBuilderProvider notificationBuilderProvider = new DefaultNotificationBuilderProvider(host);
        // Default Urban Airship factory with the app's icons, passed to
        // UAirshipNotificationFactory below.
        DefaultNotificationFactory factory = new DefaultNotificationFactory(host);
        factory.setLargeIcon(
                NotificationService.getLargeIcon(host));
        factory.setSmallIconId(
                NotificationService.getSmallIcon(host));

        // Each install replaces any earlier instance with a fresh one.
        UrbanNotificationService.instance = new UrbanNotificationService();
        UrbanNotificationService notificationService = UrbanNotificationService.instance;
        // Uses the device locale and time zone, and is shared with the alert storage.
        notificationService.simpleDateFormat = new SimpleDateFormat("M/dd/yyyy h:mm a",
                Locale.getDefault());
        notificationService.simpleDateFormat.setTimeZone(TimeZone.getDefault());
        notificationService.alertDataStore = new UrbanAlertsStorage(host, notificationService.simpleDateFormat);
        notificationService.notificationBuilderProvider = notificationBuilderProvider;
        notificationService.notificationFactory = new UAirshipNotificationFactory(host, factory, requestQueue);

        // Takeoff must come before the UAirship.shared calls below.
        Autopilot.automaticTakeOff((Context) host);

        final PushManager pushManager = UAirship.shared().getPushManager();
        // Turns user notifications on at every start.
        pushManager.setUserNotificationsEnabled(true);
        pushManager.setNotificationFactory(notificationService.notificationFactory);

        UAirshipAlertsManager alertsManagerInstance = new UAirshipAlertsManager(host, notificationService.alertDataStore, configManager);
        alertsManagerInstance.subscribeToDefaults();
        AlertsManager.getInstance().addInstance(alertsManagerInstance);
        // The same provider the service holds, also exposed on the application.
        host.notificationBuilderProvider = notificationBuilderProvider;
    }
}
