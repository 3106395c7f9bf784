/*
 * Builds Android notifications for incoming push messages. createNotification drops the message
 * when alerts are off in the shared UrbanNotificationService.instance. Otherwise it fills a
 * NotificationData with the alert, the title, the first matching URL action and the style
 * payload's big_picture URL, then picks a path. A message with a URL goes to handleNotification,
 * which builds a custom notification on channel "channel_id", may block to download the picture,
 * and attaches read and save broadcast intents; any other message goes to the wrapped
 * DefaultNotificationFactory. Both paths record the data through saveNotification, and any
 * throwable makes createNotification return null.
 */
package com.lorvalor.urbanairship;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.urbanairship.json.JsonSerializable;
import com.urbanairship.json.JsonValue;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.DefaultNotificationFactory;
import com.urbanairship.push.notifications.NotificationFactory;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;
import com.evrerel.flagship.features.notification.NotificationBuilderUtils;
import com.lorvalor.android.notifications.R;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.ImageRequest;
import com.lorvalor.android.volley.toolbox.RequestFuture;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * We plug this factory into the Push service.
 * Each time a new notification arrives, the push service will invoke one of
 * the two methods of NotificationFactory. And the factory decides what handler
 * to use, based on the payload.
 * <p>
 * If the message carries a story url it is built by our own handler.
 * Otherwise it goes through UAirship's default handling mechanism.
 */

public final class UAirshipNotificationFactory extends NotificationFactory {

    /**
     * Tag used by every Log call in this class.
     */
    private static final String BaseNtfctnFctry = "BaseNtfctonFctry";

    /**
     * The big-picture image request is added to this queue, and handleNotification then waits on
     * its future.
     */
    private final RequestQueue requestQueue;
    /**
     * Builds notifications for messages without a URL, and supplies the ids for all messages.
     */
    private final DefaultNotificationFactory defaultNotificationFactory;

    public UAirshipNotificationFactory(Context context,
                                DefaultNotificationFactory defaultNotificationFactory,
                                RequestQueue requestQueue) {
        super(context);
        this.defaultNotificationFactory = defaultNotificationFactory;
        this.requestQueue = requestQueue;
    }

    @Override
    public final int getNextId(PushMessage message) {
        // The id comes from the default factory whichever path later builds the notification, so
        // both paths share one numbering.
        return defaultNotificationFactory.getNextId(message);
    }

    /**
     * Copies the push bundle and tags the copy under EXTRA_INTENT_TYPE with the given marker;
     * handleNotification calls it twice so the read and save intents each get their own bundle,
     * differing only in that extra.
     */
    private static Bundle getAdditionalData(PushMessage message, String read) {
        Bundle additionalData = new Bundle(message.getPushBundle());
        additionalData.putString("EXTRA_INTENT_TYPE", read);
        return additionalData;
    }

    private static String getImageUrl(PushMessage message) {
        // A style payload whose big_picture field is a string yields that string; no payload, a
        // missing key, a non-string value or unparsable JSON all yield null.
        try {
            final String stylePayload = message.getStylePayload();
            if (stylePayload == null) {
                return null;
            }
            final JsonValue parsedPayload = JsonValue.parseString(stylePayload);
            final JsonValue bigPicture = parsedPayload.optMap().opt("big_picture");
            return bigPicture.getString(null);
        } catch (Throwable e) {
            Log.e(BaseNtfctnFctry, "Can not get image url from the payload");
        }

        return null;
    }

    public static NotificationDataWrapper getUrl(Map<String, ? extends JsonSerializable> actions) {
        // Keys are tried in a fixed order: ^u, then open_external_url_action (both type "WEB"),
        // then ^d, then deep_link_action (both "TYPE_DEEP_LINK"), and the first key present wins.
        // For example, a message with both ^u and ^d is treated as WEB. A present key with a
        // non-string value gives a null url but keeps the type.
        try {
            if (actions.containsKey("^u")) {
                final JsonSerializable js = actions.get("^u");
                final String url = js.toJsonValue().getString(null);
                return new NotificationDataWrapper(url,
                        "WEB");
            }

            if (actions.containsKey("open_external_url_action")) {
                final JsonSerializable js = actions.get("open_external_url_action");
                final String url = js.toJsonValue().getString(null);
                return new NotificationDataWrapper(url,
                        "WEB");
            }

            if (actions.containsKey("^d")) {
                final JsonSerializable js = actions.get("^d");
                final String url = js.toJsonValue().getString(null);
                return new NotificationDataWrapper(url, "TYPE_DEEP_LINK");
            }

            if (actions.containsKey("deep_link_action")) {
                final JsonSerializable js = actions.get("deep_link_action");
                final String url = js.toJsonValue().getString(null);
                return new NotificationDataWrapper(url, "TYPE_DEEP_LINK");
            }

        } catch (Throwable e) {
            Log.e(BaseNtfctnFctry, "Couldn't get article id from the payload");
        }
        // When no key matches, or an exception is thrown, the result is ("", ""), which
        // createNotification reads as having no URL.
        return new NotificationDataWrapper("", "");
    }

    private Notification handleNotification(NotificationData notifData,
                                            PushMessage message,
                                            int notificationId) {
        Log.d(BaseNtfctnFctry, "handleNotification");
        final NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, and on those versions a notification needs
        // its channel registered before it can be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "channel_id", "channel_name",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(0);
            manager.createNotificationChannel(channel);
        }

        Bitmap bitmap = null;

        // If there is a url for the image, we fetch the bitmap
        if (!TextUtils.isEmpty(notifData.getImageUrl())) {
            // The future is passed as both the success and the error listener, so get() either
            // returns the bitmap or throws the request's error.
            RequestFuture<Bitmap> imgRequest = RequestFuture.newFuture();
            Request<?> imageRequest = new ImageRequest(notifData.getImageUrl(),
                    imgRequest, 0, 0,
                    Bitmap.Config.RGB_565,
                    imgRequest);
            imageRequest.mShouldCache = false;

            // The calling thread waits here until the image arrives, fails, or the 30 seconds run
            // out; on any failure bitmap stays null and the text-only style is kept.
            requestQueue.add(imageRequest);
            try {
                //Blocking the thread for at most 30 sec.
                //If it takes longer it will return with an exception which we only log.
                bitmap = imgRequest.get(30, TimeUnit.SECONDS);
            } catch (Throwable e) {
                Log.e(BaseNtfctnFctry, "Couldn't get bitmap for notification");
            }
        }

        Context localContext = this.context;

        // The shared provider is wrapped together with notifData, and everything below that reads
        // icons, receivers or button resources goes through this wrapper.
        NotificationBuilderProvider notificationBuilderProvider =
                new NotificationBuilderProviderWrapper(UrbanNotificationService.instance.notificationBuilderProvider,
                        notifData);

        Bundle additionalData =
                getAdditionalData(message, "EXTRA_INTENT_TYPE_READ");
        Bundle saveData =
                getAdditionalData(message, "EXTRA_INTENT_TYPE_SAVE");
        Integer notifId = notificationId;
        if (notifId == null) {
            notifId = NotificationBuilderUtils.generateNotifId();
        }
        // The title falls back to the app name when the headline is null or empty.
        String notifTitle =
                !TextUtils.isEmpty(notifData.getHeadline()) ? notifData.getHeadline() :
                        NotificationBuilderUtils.getAppName(localContext);

        // BigTextStyle is the default, and it is replaced below when a bitmap was fetched; the
        // kicker then becomes the picture's summary text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(localContext, "channel_id")
                .setContentTitle(notifTitle)
                .setContentText(notifData.getKicker())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifData.getKicker()))
                .setAutoCancel(true);

        // An icon id of 0 means no resource was given, so the builder's small icon is left unset.
        if (notificationBuilderProvider != null && notificationBuilderProvider.getPushIcon() != 0) {
            builder.setSmallIcon(notificationBuilderProvider.getPushIcon());
        }

        if (notificationBuilderProvider != null && notificationBuilderProvider.getLargePushIcon() != 0) {
            final Resources res = localContext.getResources();
            final int largePushIcon = notificationBuilderProvider.getLargePushIcon();
            // decodeResource returns null when the resource can't be decoded as a bitmap, and in
            // that case no large icon is set.
            final Bitmap largeIcon = BitmapFactory.decodeResource(res, largePushIcon);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
        }

        if (bitmap != null) {
            final NotificationCompat.BigPictureStyle summaryText = new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setSummaryText(notifData.getKicker());
            builder.setStyle(summaryText);
        }

        final String storyUrl = notifData.getStoryUrl();
        final String type = notifData.getType();

        // Tapping the notification and pressing the read button fire the same broadcast, which
        // carries url, notification_id, additional_data and, when present, type.
        if (notificationBuilderProvider != null) {
            Intent readIntent = new Intent(localContext, notificationBuilderProvider.getReadArticleReceiver());
            if (additionalData != null) {
                readIntent.putExtra("additional_data", additionalData);
            }
            readIntent.putExtra("url", storyUrl);
            readIntent.putExtra("notification_id", notifId);
            if (!TextUtils.isEmpty(type)) {
                readIntent.putExtra("type", type);
            }

            // The request code comes from generateNotifId because PendingIntents with an equal
            // intent and equal request code are the same object, and FLAG_UPDATE_CURRENT would
            // then overwrite the extras of an earlier notification.
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(localContext,
                    NotificationBuilderUtils.generateNotifId(), readIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentIntent(resultPendingIntent);
            if (!TextUtils.isEmpty(storyUrl)) {
                notificationBuilderProvider.getReadArticleReceiver();
                builder.addAction(notificationBuilderProvider.getReadActionButtonResId(),
                        localContext.getString(R.string.notification_read), resultPendingIntent);

                // The save button is added only when the provider names a save receiver, and its
                // broadcast carries the same extras as the read intent except that its bundle is
                // tagged SAVE.
                if (notificationBuilderProvider.getSaveArticleReceiver() != null) {
                    Intent saveIntent = new Intent(localContext, notificationBuilderProvider.getSaveArticleReceiver());
                    if (saveData != null) {
                        saveIntent.putExtra("additional_data", saveData);
                    }
                    saveIntent.putExtra("url", storyUrl);
                    saveIntent.putExtra("notification_id", notifId);
                    if (!TextUtils.isEmpty(type)) {
                        saveIntent.putExtra("type", type);
                    }

                    PendingIntent savePendingIntent = PendingIntent.getBroadcast(
                            localContext,
                            NotificationBuilderUtils.generateNotifId(), saveIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    builder.addAction(notificationBuilderProvider.getSaveActionButtonResId(),
                            localContext.getString(R.string.notification_save), savePendingIntent);
                }
            }
        }
        // The data is saved only after build() succeeds; if build() throws, nothing is stored and
        // createNotification returns null.
        final Notification notif = builder.build();
        UrbanNotificationService.instance.saveNotification(notifData);
        return notif;
    }

    @Override
    public final Notification createNotification(PushMessage message, int notificationId) {
        try {
            Log.d(BaseNtfctnFctry, "createNotification: " + notificationId + " " + message);
            // When alerts are disabled, the message produces no notification and no stored record.
            if (!UrbanNotificationService.instance.alertDataStore.isAlertEnabled()) {
                Log.d(BaseNtfctnFctry, "notifications are DISABLED");
                return null;
            }

            final NotificationData notifData = new NotificationData("");
            notifData.setKicker(message.getAlert());
            notifData.setHeadline(message.getTitle());
            final NotificationDataWrapper urlWithType = getUrl(message.getActions());
            notifData.setStoryUrl(urlWithType.deeplinkedUrl);
            notifData.setType(urlWithType.type);
            notifData.setImageUrl(getImageUrl(message));
            Log.d(BaseNtfctnFctry, "Got payload successfully");

            // The id is stored both as a string and as an int; UrbanAlertsStorage matches records
            // by the string form in deleteData and updateData.
            notifData.setNotifId(String.valueOf(notificationId));
            notifData.setId(notificationId);
            notifData.setTimestamp(UrbanNotificationService.instance.simpleDateFormat.format(new Date()));
            Log.d(BaseNtfctnFctry, "Fullfilled payload successfully");

            // Only messages whose actions yielded a non-empty URL get the custom notification.
            if (notifData != null && !TextUtils.isEmpty(notifData.getStoryUrl())) {
                return handleNotification(notifData, message, notificationId);
            }
            Log.d(BaseNtfctnFctry, "No custom handling, passing by");
            // On the default path, the record is saved before delegating, so it is stored even if
            // the default factory produces no notification.
            UrbanNotificationService.instance.saveNotification(notifData);
            return defaultNotificationFactory.createNotification(message, notificationId);
        } catch (Throwable e) {
            // Any failure, including a null shared instance or a null alert store, ends here and
            // yields no notification.
            Log.d(BaseNtfctnFctry, "createNotification ERROR: ", e);
            return null;
        }
    }

    /**
     * Pairs the URL taken from the actions with its type, which is "WEB", "TYPE_DEEP_LINK" or "".
     */
    public static final class NotificationDataWrapper {
        public final String deeplinkedUrl;
        public final String type;

        NotificationDataWrapper(String deeplinkedUrl, String type) {
            this.deeplinkedUrl = deeplinkedUrl;
            this.type = type;
        }
    }
}
