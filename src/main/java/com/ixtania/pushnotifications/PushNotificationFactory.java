/*
 * Turns incoming Pushly notifications into NotificationData records and saves them through
 * PushNotificationService, skipping any whose numeric id is already stored. As a
 * NotificationCompat.Extender it also sets the small and large icons from NotificationService. The
 * single instance is created eagerly. init must run before extend, because extend reads the stored
 * application. The timestamps it writes are later parsed by PushAlertsStorage with the service's
 * formatter.
 */
package com.ixtania.pushnotifications;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pushly.android.models.PNNotification;
import com.selrator.BaseApplication;
import com.selrator.notifications.NotificationService;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;
import com.lorvalor.android.volley.RequestQueue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationFactory implements NotificationCompat.Extender {

    /**
     * Extra key read by PushNotificationProxyReceiver: the READ value picks the read receiver, and
     * any other value picks the save receiver.
     */
    public static final String EXTRA_INTENT_TYPE = "EXTRA_INTENT_TYPE";
    public static final String EXTRA_INTENT_TYPE_SAVE = "EXTRA_INTENT_TYPE_SAVE";
    public static final String EXTRA_INTENT_TYPE_READ = "EXTRA_INTENT_TYPE_READ";
    public static final String APP_URL = "App URL";
    public static final String COMPOSER_ID = "Composer ID";
    private static final String TAG = "PushlyNotification";
    private static PushNotificationFactory instance = new PushNotificationFactory();
    /**
     * Same pattern as the formatter in PushNotificationService, which PushAlertsStorage uses to
     * parse these timestamps; if the patterns drift apart, parsing falls back to the current time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yyyy h:mm a", Locale.getDefault());
    private BaseApplication application;
    private RequestQueue requestQueue;

    public static PushNotificationFactory getInstance() {
        return instance;
    }

    /**
     * Each value is taken with getString, so numbers and nested objects are stored as their string
     * form. Every key and value is logged.
     */
    public static Bundle jsonToBundle(JSONObject jObject) throws JSONException {
        Log.i(TAG, "jsonToBundle");
        Bundle bundle = new Bundle();
        Iterator<String> iKeys = jObject.keys();

        while (iKeys.hasNext()) {
            String _key = iKeys.next();
            String _value = jObject.getString(_key);
            Log.i(TAG, "_key " + _key + " value " + _value);

            bundle.putString(_key, _value);
        }

        return bundle;
    }

    private NotificationData pushlyNotificationBuilder(PNNotification notification, int id) {
        NotificationData payload = new NotificationData("");

        payload.setKicker(notification.getBody());
        payload.setHeadline(notification.getTitle());
        payload.setNotifId(String.valueOf(id));
        payload.setId(id);
        payload.setTimestamp(dateFormat.format(new Date()));
        try {

            final String landingURL = notification.getLandingURL();
            if (landingURL != null && !landingURL.isEmpty()) {
                payload.setStoryUrl(landingURL.trim());
            }
            if (landingURL != null && landingURL.contains("app://")) {
                payload.setType("TYPE_DEEP_LINK");
            } else {
                payload.setType("WEB");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        payload.setImageUrl(notification.getImageURL());

        return payload;
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        Log.d("PushlyNotification", "extend");
        // Relies on init having set application, since both icon lookups go through it.
        builder.setSmallIcon(NotificationService.getSmallIcon(this.application));
        builder.setLargeIcon(BitmapFactory.decodeResource(this.application.getResources(),
                NotificationService.getLargeIcon(this.application)));
        return builder;
    }

    /**
     * Stamps the same id, notifId and current-time timestamp as the Pushly builder does, for a
     * payload built elsewhere.
     */
    protected void fullfillPayload(NotificationData payload, int id) {

        payload.setNotifId(String.valueOf(id));
        payload.setId(id);
        final String timestamp = dateFormat.format(new Date());
        payload.setTimestamp(timestamp);
    }

    // Used for notifications saving feature
    protected NotificationBuilderProvider getNotificationBuilderProvider(NotificationData payload) {
        // Each call wraps the service's current provider, so the returned instance reflects the
        // given payload's type.
        return new NotificationBuilderProviderWrapper(
                PushNotificationService.getInstance().getNotificationBuilderProvider(), payload);
    }

    public void init(final BaseApplication application, final RequestQueue requestQueue) {
        this.application = application;
        this.requestQueue = requestQueue;
    }

    protected boolean needsCustomHandling(NotificationData payload) {
        // True only for a non-null payload with a non-empty story URL.
        return payload != null && !TextUtils.isEmpty(payload.getStoryUrl());
    }

    public void pushlyCreateNotification(PNNotification notification, int mId) {

        // Deduplicates on the numeric id, not notifId. A second delivery with an id already in
        // storage returns without saving.
        for (NotificationData old : PushNotificationService.getInstance().alertDataStore.getAll()) {
            if (old.getId() == mId) {
                return;
            }
        }

        NotificationData data = pushlyNotificationBuilder(notification, mId);

        // Saving goes through addData, which also publishes the full stored list.
        PushNotificationService.getInstance().saveNotification(data);

    }
}
