/*
 * Connects the OneSignal push integration to the application at startup. It initializes the shared
 * notification factory with the app's request queue and installs the notification service. It then
 * registers an alerts manager built on that service's alert storage, and finally gives the
 * application the same builder provider that the service uses.
 */
package com.ixtania.onesignal;

import com.selrator.BaseApplication;
import com.selrator.config.DefaultConfigManager;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.DefaultNotificationBuilderProvider;
import com.ixtania.plugins.ApplicationHook;
import com.lorvalor.android.volley.RequestQueue;

public class OneSignalAppHook implements ApplicationHook {

    @Override
    public void install(BaseApplication application) {
        RequestQueue requestQueue = application.getMainAppController().getRequestQueue();
        // The cast requires the application's config manager to be a DefaultConfigManager, or
        // install fails with a ClassCastException.
        DefaultConfigManager configManager = (DefaultConfigManager) application.getConfigManager();
        DefaultNotificationBuilderProvider notifhicaProvider = new DefaultNotificationBuilderProvider(application);

        // The factory must be initialized before the service is installed, because the service
        // keeps this same singleton and later asks it to build notifications.
        OneSignalNotificationFactory.getInstance().init(application, requestQueue);

        OneSignalNotificationService.install(application, notifhicaProvider, OneSignalNotificationFactory.getInstance());

        // This must follow install(), since getInstance() is null until install() has created the
        // service and its alert storage.
        OneSignalAlertsManager alertsManager = new OneSignalAlertsManager(
            application, OneSignalNotificationService.getInstance().getAlertsStorage(), configManager);
        AlertsManager.getInstance().addInstance(alertsManager);

        application.setNotificationBuilderProvider(notifhicaProvider);
    }
}
