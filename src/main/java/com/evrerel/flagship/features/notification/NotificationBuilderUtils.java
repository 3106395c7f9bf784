package com.evrerel.flagship.features.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.evrerel.flagship.content.notifications.NotificationData;
import com.lorvalor.android.notifications.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the push notifications of stories: the title (or the app's name), the kicker, the picture, a tap that
 * reads the story, and Read and Save buttons that go to the provider's receivers.
 */
public final class NotificationBuilderUtils {

    /** The channel the alerts are posted on. */
    public static final String CHANNEL_ID = "channel_id";
    private static final String CHANNEL_NAME = "Alerts";

    private static final AtomicInteger NEXT_ID = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000) * 1000);

    private NotificationBuilderUtils() {
    }

    /** A new notification (or request code) id, different from the ones given before. */
    public static int generateNotifId() {
        return NEXT_ID.incrementAndGet();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.labelRes != 0 ? context.getString(info.labelRes) : info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /** Makes the alerts channel (a no-op where it exists or before Android 8). */
    public static void createChannels(NotificationManager manager) {
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * The notification of a story. channelId null: the alerts channel; picture null: the kicker as big text;
     * color null: the system's. readData and saveData go with the Read and Save intents as "additional_data".
     */
    public static Notification buildNotification(Context context, NotificationBuilderProvider provider,
                                                 NotificationData data, String channelId, Bitmap picture,
                                                 Integer color, Bundle readData, Bundle saveData, int notifId) {
        String title = !TextUtils.isEmpty(data.getHeadline()) ? data.getHeadline() : getAppName(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                channelId != null ? channelId : CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(data.getKicker())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getKicker()))
                .setAutoCancel(true);
        if (color != null) {
            builder.setColor(color);
        }
        if (provider != null && provider.getPushIcon() != 0) {
            builder.setSmallIcon(provider.getPushIcon());
        }
        if (provider != null && provider.getLargePushIcon() != 0) {
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), provider.getLargePushIcon());
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
        }
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture)
                    .setSummaryText(data.getKicker()));
        }
        if (provider != null) {
            PendingIntent read = actionIntent(context, provider.getReadArticleReceiver(), data, readData, notifId);
            builder.setContentIntent(read);
            if (!TextUtils.isEmpty(data.getStoryUrl())) {
                builder.addAction(provider.getReadActionButtonResId(), context.getString(R.string.notification_read),
                        read);
                if (provider.getSaveArticleReceiver() != null) { // none: the story can't be saved (a web link)
                    builder.addAction(provider.getSaveActionButtonResId(), context.getString(R.string.notification_save),
                            actionIntent(context, provider.getSaveArticleReceiver(), data, saveData, notifId));
                }
            }
        }
        return builder.build();
    }

    private static PendingIntent actionIntent(Context context, Class<?> receiver, NotificationData data,
                                              Bundle additionalData, int notifId) {
        Intent intent = new Intent(context, receiver);
        if (additionalData != null) {
            intent.putExtra("additional_data", additionalData);
        }
        intent.putExtra("url", data.getStoryUrl());
        intent.putExtra("notification_id", notifId);
        if (!TextUtils.isEmpty(data.getType())) {
            intent.putExtra("type", data.getType());
        }
        // Each intent gets its own request code, so the Read and Save intents keep their own extras.
        return PendingIntent.getBroadcast(context, generateNotifId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
