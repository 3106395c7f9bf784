// Stand-in for the push SDK's default notification factory (see UAirship): a notification showing the push's title
// (the app's name when it has none) and alert, with the factory's icons, opening nothing by itself.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.urbanairship.push.PushMessage;

/**
 * This stub builds a notification from the title, alert, icons and colour only, and takes no
 * style, sound or action buttons from the push; the SDK's own factory adds those through its
 * notification extenders.
 */
public class DefaultNotificationFactory extends NotificationFactory {
    public static final String CHANNEL_ID = "com.urbanairship.default";

    private int largeIcon;

    public DefaultNotificationFactory(Context context) {
        super(context);
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        String alert = message.getAlert();
        if (alert == null || alert.isEmpty()) {
            return null;
        }
        Context context = getContext();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        String title = message.getTitle();
        builder.setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alert)
                .setAutoCancel(true)
                .setColor(getColor());
        if (getSmallIconId() != 0) {
            builder.setSmallIcon(getSmallIconId());
        } else {
            builder.setSmallIcon(context.getApplicationInfo().icon);
        }
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        return builder.build();
    }
}
