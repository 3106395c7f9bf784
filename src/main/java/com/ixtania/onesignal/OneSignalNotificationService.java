/*
 * Receives OneSignal notifications through its NotificationExtenderService hooks and keeps its
 * configuration in a static instance set up by install. install builds that instance with alert
 * storage, builder provider, factory and date format. It then starts the SDK, records the player
 * id on each subscription change, and sets the subscription from a stored preference.
 * onNotificationProcessing reads that static instance, not its own fields, so install must have
 * run in the process. It lets OneSignal show a notification and then replaces it under the same
 * Android id with the factory's one when there is one.
 */
package com.ixtania.onesignal;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.dorbeza.R;
import com.onesignal.OneSignal;
import com.selrator.BaseApplication;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.AlertDataStore;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public class OneSignalNotificationService extends NotificationExtenderService {

    /**
     * wasUAAlertEnabled reads this key from this private preference file.
     */
    private static final String UA_KEY_ALERTS_ENABLED = "KEY_ALERTS_ENABLED";
    private static final String UA_KEY_NOTIFICATIONS = "KEY_NOTIFICATIONS";
    private static final String URBAN_PREFS = "URBAN_PREFS";
    /**
     * Null until install runs, and replaced on every later call to install.
     */
    private static OneSignalNotificationService instance;
    private static String TAG = OneSignalNotificationService.class.getSimpleName();
    /**
     * Always a OneSignalAlertsStorage after install, which the subscription observer relies on
     * when it casts.
     */
    public AlertDataStore alertDataStore;
    private NotificationBuilderProvider notificationBuilderProvider;
    private OneSignalNotificationFactory notificationFactory;
    private SimpleDateFormat simpleDateFormat;


    public static OneSignalNotificationService getInstance() {
        return instance;
    }

    public static void install(BaseApplication application, NotificationBuilderProvider notifProvider, OneSignalNotificationFactory notifFactory) {
        instance = new OneSignalNotificationService();
        instance.simpleDateFormat = new SimpleDateFormat("M/dd/yyyy h:mm a", Locale.getDefault());
        instance.simpleDateFormat.setTimeZone(TimeZone.getDefault());
        // The storage shares this formatter, so stored dates use the same pattern and default time
        // zone.
        instance.alertDataStore = new OneSignalAlertsStorage(application, instance.simpleDateFormat);
        instance.notificationBuilderProvider = notifProvider;
        instance.notificationFactory = notifFactory;

        Log.i(TAG, "startInit: " + application.getString(R.string.onesignal_app_id));
        // The notification is shown even when the app is in focus, and the device is unsubscribed
        // while system notifications are disabled.
        OneSignal.startInit(application)
                 .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                 .unsubscribeWhenNotificationsAreDisabled(true)
                 .init();

        Log.i(TAG, "setSubscription: ");
        OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
            @Override
            public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                Log.i(TAG, "stateChanges: " + stateChanges);
                try {
                    // The new player id is read from the "to" state. A missing key throws, and the
                    // error is only printed, so the stored id stays as it was.
                    String userId = stateChanges.toJSONObject().getJSONObject("to").getString("userId");
                    Log.i(TAG, "userId: " + userId);
                    ((OneSignalAlertsStorage) OneSignalNotificationService.instance.alertDataStore).setPlayerId(userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The subscription follows the stored flag, which is false when it was never written, so
        // here a fresh install starts unsubscribed.
        boolean isEnabled = wasUAAlertEnabled(application);
        Log.i("zl9", "wasUAAlertEnbled " + isEnabled);
        OneSignal.setSubscription(isEnabled);
    }
    private static boolean wasUAAlertEnabled(Context context) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences(URBAN_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(UA_KEY_ALERTS_ENABLED, false);
    }

    public AlertDataStore getAlertsStorage() {
        return alertDataStore;
    }

    public SimpleDateFormat getDateFormat() {
        return simpleDateFormat;
    }

    public NotificationBuilderProvider getNotificationBuilderProvider() {
        return notificationBuilderProvider;
    }

    public OneSignalNotificationFactory getNotificationFactory() {
        return notificationFactory;
    }

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        Log.i(TAG, "onNotificationProcessing");
        // Restored notifications are accepted as handled, with nothing displayed or saved.
        if (notification.restoring) {
            return true;
        }
        NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();
        overrideSettings.extender = OneSignalNotificationFactory.getInstance();
        // OneSignal shows its notification with the factory's icons, and the id it returns is
        // reused below.
        OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);

        Notification notif = instance.notificationFactory.createNotification(
                notification,
                displayedResult.androidNotificationId
        );

        // Posting with the same id replaces OneSignal's notification. When the factory returns
        // null, OneSignal's notification stays as it is.
        if (notif != null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(displayedResult.androidNotificationId, notif);
        }

        // Returning true stops OneSignal from showing its default notification as well, since one
        // was already shown above.
        return true;
    }

    public void saveNotification(NotificationData data) {
        alertDataStore.addData(data);
    }
}
