/*
 * Stand-in (part onesignal) for the OneSignal SDK 3.x service that lets the app handle a received push. No push
 * server reaches this device, so a push arrives only as an intent started on this service: the push's data as JSON
 * under "json_payload" (alert, title, bicon, custom: {u: launch URL, a: additional data}), "restoring" optional.
 * It is handled on a worker thread; a push the app does not take over is shown as a plain notification.
 */
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
        public Integer androidNotificationId;
    }

    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";
    private static int lastId;
    private OSNotificationReceivedResult current;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    process(intent);
                } catch (JSONException ignored) {
                    // not a push
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private synchronized void process(Intent intent) throws JSONException {
        JSONObject json = new JSONObject(intent.getStringExtra("json_payload"));
        JSONObject custom = new JSONObject(json.optString("custom", "{}"));
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.restoring = intent.getBooleanExtra("restoring", false);
        result.payload = new OSNotificationPayload();
        result.payload.title = json.optString("title", null);
        result.payload.body = json.optString("alert", null);
        result.payload.bigPicture = json.optString("bicon", null);
        result.payload.launchURL = custom.optString("u", null);
        result.payload.additionalData = custom.optJSONObject("a");
        current = result;
        if (!onNotificationProcessing(result) && !result.restoring) {
            displayNotification(new OverrideSettings());
        }
    }

    protected OSNotificationDisplayedResult displayNotification(OverrideSettings settings) {
        OSNotificationDisplayedResult displayed = new OSNotificationDisplayedResult();
        displayed.androidNotificationId = settings.androidNotificationId != null ? settings.androidNotificationId : ++lastId;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(current.payload.title)
                .setContentText(current.payload.body)
                .setSmallIcon(getApplicationInfo().icon)
                .setAutoCancel(true);
        if (settings.extender != null) {
            builder.extend(settings.extender);
        }
        NotificationManagerCompat.from(this).notify(displayed.androidNotificationId, builder.build());
        return displayed;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
