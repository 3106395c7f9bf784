/*
 * Turns received OneSignal notifications into Android notifications and records them.
 * createNotification returns nothing when alerts are off, and otherwise builds NotificationData
 * from the payload and stamps it with the Android id and the current time. If the data has a story
 * URL, handleNotification builds a full notification, with an optional downloaded picture and
 * read/save extras. Otherwise the data is only saved. The same singleton also acts as the extender
 * that sets icons on OneSignal's own notification, so init must run before any notification
 * arrives.
 */
package com.ixtania.onesignal;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.onesignal.OSNotificationReceivedResult;
import com.selrator.BaseApplication;
import com.selrator.notifications.NotificationService;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;
import com.evrerel.flagship.features.notification.NotificationBuilderUtils;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.ImageRequest;
import com.lorvalor.android.volley.toolbox.RequestFuture;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalNotificationFactory implements NotificationCompat.Extender {

    /**
     * Extra key, with its two values, that tells the read intent from the save intent; each
     * carries its own copy of the payload extras.
     */
    public static final String EXTRA_INTENT_TYPE = "EXTRA_INTENT_TYPE";
    public static final String EXTRA_INTENT_TYPE_READ = "EXTRA_INTENT_TYPE_READ";
    public static final String EXTRA_INTENT_TYPE_SAVE = "EXTRA_INTENT_TYPE_SAVE";

    /**
     * Bundle or payload keys: APP_URL carries the launch URL when there is no additional data, and
     * COMPOSER_ID is read from the additional data.
     */
    public static final String APP_URL = "App URL";
    public static final String COMPOSER_ID = "Composer ID";
    private static final String TAG = "OneSignalNotification";

    /**
     * Created eagerly, but application and requestQueue stay null until init is called.
     */
    private static OneSignalNotificationFactory instance = new OneSignalNotificationFactory();

    private BaseApplication application;
    private SimpleDateFormat dateFormat;
    private RequestQueue requestQueue;

    public OneSignalNotificationFactory() {
        // The pattern is month without padding, two-digit day, four-digit year and a 12-hour clock
        // with an AM/PM marker, in the device locale.
        dateFormat = new SimpleDateFormat("M/dd/yyyy h:mm a", Locale.getDefault());
    }

    /**
     * With no additional data, the bundle holds only the launch URL under APP_URL. Otherwise each
     * additional-data key is copied as a string extra, and the intent type is then added on top.
     */
    private Bundle getAdditionalData(OSNotificationReceivedResult notification, String intentType) {
        Bundle bundle;
        if (notification.payload.additionalData == null) {
            bundle = new Bundle();
            bundle.putString(APP_URL, notification.payload.launchURL);
        } else {
            try {
                bundle = OneSignalNotificationFactory.jsonToBundle(notification.payload.additionalData);
            } catch (JSONException e) {
                bundle = null;
                e.printStackTrace();
            }
        }
        bundle.putString(EXTRA_INTENT_TYPE, intentType);
        return bundle;
    }

    public static OneSignalNotificationFactory getInstance() {
        return instance;
    }

    /**
     * Only top-level keys are copied. Android's getString coerces numbers, booleans and nested
     * objects to their text, so every value arrives as a String extra.
     */
    public static Bundle jsonToBundle (JSONObject object) throws JSONException {
        Log.i(TAG, "jsonToBundle");
        Bundle bundle = new Bundle();
        Iterator iter = object.keys();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            String value = object.getString(key);
            Log.i(TAG, "_key " + key + " value " + value);
            bundle.putString(key, value);
        }
        return bundle;
    }

    /**
     * The result is non-null only from the custom path. It is null when alerts are disabled, when
     * there is no story URL (the data is saved instead), or when anything throws.
     */
    public Notification createNotification(OSNotificationReceivedResult receivedResult, int id) {
        try {
            if (!OneSignalNotificationService.getInstance().getAlertsStorage().isAlertEnabled()) {
                Log.d(TAG, "notifications are DISABLED");
                return null;
            }

            NotificationData data = getPayload(receivedResult);
            Log.d(TAG, "Got payload successfully");
            fullfillPayload(data, id);
            Log.d(TAG, "Fullfilled payload successfully");
            // handleNotification parses and stamps the payload again itself. The data built here
            // only decides the path and feeds the save on the other branch.
            if (needsCustomHandling(data)) {
                return handleNotification(receivedResult, id);
            } else {
                Log.d(TAG, "No custom handling, passing by");
                OneSignalNotificationService.getInstance().saveNotification(data);
            }

        } catch (Throwable throwable) {
            Log.d(TAG, "createNotification ERROR: ", throwable);
        }
        return null;
    }

    /**
     * OneSignal calls this on its own notification. It reads application, so init must already
     * have run.
     */
    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        Log.d(TAG, "extend");
        builder.setSmallIcon(NotificationService.getSmallIcon(application));
        builder.setLargeIcon(BitmapFactory.decodeResource(application.getResources(), NotificationService.getLargeIcon(application)));
        return builder;
    }

    /**
     * The same id is stored both as text and as an int, and the timestamp is taken when the
     * notification is processed, not when it was sent.
     */
    protected void fullfillPayload(NotificationData notifData, int id) {
        notifData.setNotifId(String.valueOf(id));
        notifData.setId(id);
        notifData.setTimestamp(dateFormat.format(new Date()));
    }

    protected NotificationBuilderProvider getNotificationBuilderProvider(NotificationData data) {
        return new NotificationBuilderProviderWrapper(
            OneSignalNotificationService.getInstance().getNotificationBuilderProvider(),
            data
        );
    }

    /**
     * The body becomes the kicker and the title the headline. A Composer ID sets the story URL,
     * prefixed unless it already contains "slug" in any case: "1234" becomes "slug/1234", while
     * "Slug-9" is kept as is. A non-empty launch URL is set afterwards, so it overrides that
     * value.
     */
    protected NotificationData getPayload(OSNotificationReceivedResult receivedResult) {
        NotificationData data = new NotificationData("");

        data.setKicker(receivedResult.payload.body);
        data.setHeadline(receivedResult.payload.title);

        try {
            JSONObject additionalData = receivedResult.payload.additionalData;
            if (additionalData != null && additionalData.has(COMPOSER_ID)) {
                String recId = additionalData.getString(COMPOSER_ID);
                if (!recId.toLowerCase().contains("slug")) {
                    recId = "slug/" + recId;
                }
                data.setStoryUrl(recId.trim());
            }

            String appUrl = receivedResult.payload.launchURL;
            if (appUrl != null && !appUrl.isEmpty()) {
                data.setStoryUrl(appUrl.trim());
            }

            if (appUrl == null || !appUrl.contains("app://")) {
                data.setType("WEB");
            } else {
                data.setType("TYPE_DEEP_LINK");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        data.setImageUrl(receivedResult.payload.bigPicture);
        return data;
    }

    protected Notification handleNotification(OSNotificationReceivedResult receivedResult, int id) {
        Log.d(TAG, "handleNotification");

        NotificationData data = getPayload(receivedResult);
        fullfillPayload(data, id);

        NotificationBuilderUtils.createChannels(
            (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)
        );

        // The picture is fetched synchronously, waiting up to 30 seconds. It is not cached, and
        // RGB_565 drops alpha to use half the memory of ARGB_8888. On a timeout or any error,
        // bitmap stays null and the notification is built without it.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(data.getImageUrl())) {
            RequestFuture<Bitmap> future = RequestFuture.newFuture();
            final ImageRequest req = new ImageRequest(data.getImageUrl(), future, 0, 0, Bitmap.Config.RGB_565,
                                                      future);
            req.setShouldCache(false);
            requestQueue.add(req);

            try {
                bitmap = future.get(30, TimeUnit.SECONDS);
            } catch (Throwable t) {
                Log.e(TAG, "Couldn't get bitmap for notification");
            }
        }

        // Both bundles hold the same payload extras and differ only in EXTRA_INTENT_TYPE. The data
        // is saved only after the notification has been built.
        Notification notif = NotificationBuilderUtils.buildNotification(application,
            getNotificationBuilderProvider(data), data, null, bitmap, null, getAdditionalData(receivedResult, EXTRA_INTENT_TYPE_READ),
            getAdditionalData(receivedResult, EXTRA_INTENT_TYPE_SAVE), id);

        OneSignalNotificationService.getInstance().saveNotification(data);

        return notif;
    }

    public void init(BaseApplication application, RequestQueue requestQueue) {
        this.application = application;
        this.requestQueue = requestQueue;
    }

    /**
     * Custom handling needs a non-empty story URL, which only a Composer ID or a non-empty launch
     * URL can supply.
     */
    protected boolean needsCustomHandling(NotificationData data) {
        return (data != null && !TextUtils.isEmpty(data.getStoryUrl()));
    }
}
