package com.evrerel.flagship.features.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers for building push notifications: ids that differ from one another (for notifications and their pending
 * intents), and the app's name for a notification without a headline.
 */
public final class NotificationBuilderUtils {
    private static final AtomicInteger nextId = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000) * 1000);

    private NotificationBuilderUtils() {
    }

    public static int generateNotifId() {
        return nextId.incrementAndGet();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.labelRes != 0 ? context.getString(info.labelRes) : info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }
}
