/*
 * Resolves notification icons and notification settings for the app. Icons are looked up by name
 * as a drawable, then as a mipmap, and otherwise fall back to the application icon. Settings come
 * from the app's current configuration when it has a notifications section. Otherwise they come
 * from a default configuration that is parsed from a raw JSON resource and cached in a static
 * field, and last of all from an empty Notifications object.
 */
package com.selrator.notifications;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.selrator.BaseApplication;
import com.selrator.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.selrator.config.Notifications;
import com.selrator.maincontroller.R;
import com.evrerel.android.commons.config.BaseConfig;
import com.evrerel.android.commons.util.Utils;

import java.io.InputStream;
import java.util.List;

public class NotificationService  {
     private static final String TAG="NotificationService";

    /**
     * Cached default configuration; once parsed it is reused, and a failed parse leaves it null so
     * the next call tries again.
     */
    private static AppConfig defaultConfig = null;

    private static int getIcon(String iconName, Context context) {
        // getIdentifier returns 0 when no resource matches, so any positive value is a hit.
        int resId = 0;
        try {
             resId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            if (resId > 0) {
                return resId;
            }
            resId = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
            if (resId > 0) {
                return resId;
            }
        } catch (Throwable e) {
            Log.e(TAG, "getIcon: ", e);
        }
        try {
            // Reached when neither lookup found a resource or one of them threw; the launcher icon
            // from the application info is used instead.
            final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            resId = applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException ex) {
            // Only a missing package falls back to the bundled resource.
            return R.drawable.notification_icon_fallback;
        }

        return resId;
    }

    public static int getLargeIcon(Context c) {
        return getIcon("notification_icon_large", c);
    }

    private static Notifications getNotificationSettings(Context context) {
        // The application must be a BaseApplication whose config manager is a
        // DefaultConfigManager, or the casts throw ClassCastException.
        DefaultConfigManager configManager =
                (DefaultConfigManager) ((BaseApplication) context.getApplicationContext()).getConfigManager();
        AppConfig appConfig = configManager.getAppConfig();
        Notifications notifications =  null;
        if (appConfig != null) {
            notifications = appConfig.getNotifications();
            if (notifications != null) {
                return notifications;
            }
        }

        notifications = loadDefaultConfig(context).getNotifications();
        if (notifications != null) {
            return notifications;
        }

        return new Notifications();
    }

    public static int getNotificationActionCount(Context c) {
        return getNotificationSettings(c).getActionsBeforeAlert();
    }

    private static AppConfig loadDefaultConfig(Context context) {
        if (defaultConfig == null) {
            try {
                InputStream is = context.getResources().openRawResource(R.raw.notifications_config);
                String configStr = Utils.inputStreamToString(is);
                // Any failure while reading or parsing is logged and swallowed.
                defaultConfig = (AppConfig) BaseConfig.configFromJsonString(context, configStr, AppConfig.class);
            } catch (Throwable e) {
                Log.w(TAG, "Can not read notification config");
            }
        }

        return defaultConfig;
    }

    public static int getSmallIcon(Context c) {
        return getIcon("notification_icon", c);
    }

    public static boolean hasAlertTopics(Context context) {
        DefaultConfigManager configManager =
                (DefaultConfigManager) ((BaseApplication) context.getApplicationContext()).getConfigManager();
        // True only when the config manager, its app config and a non-empty push topic list are
        // all present.
        return configManager != null
                && configManager.getAppConfig() != null
                && configManager.getAppConfig().getPushTopics() != null
                && !configManager.getAppConfig().getPushTopics().isEmpty();
    }

    public static boolean isAlertSettingsOnTop(Context c) {
        return getNotificationSettings(c).getAlertSettingsOnTop();
    }

    public static List<String> getAutoSubscribeTopics(Context context) {
        return getNotificationSettings(context).getAutoSubscribeTopics();
    }
}
