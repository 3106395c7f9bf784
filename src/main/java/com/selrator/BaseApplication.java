package com.selrator;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.selrator.config.IConfigManager;
import com.selrator.content.ContentManager;
import com.selrator.sync.SyncSettings;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;

import java.lang.ref.WeakReference;

/**
 * Base of the app's application object: knows the activity in front, tells its app state listener
 * when the app comes to the foreground and leaves it, and keeps the app-wide targeting switch.
 */
public abstract class BaseApplication extends Application {

    public NotificationBuilderProvider notificationBuilderProvider;

    private volatile boolean targetingDisabled;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(createAppStateListener());
    }

    /**
     * The listener that hears the app's foreground changes; subclasses hook in by overriding it.
     */
    public BaseAppStateListener createAppStateListener() {
        return new BaseAppStateListener(SyncSettings.getDefaultInstance());
    }

    public abstract IConfigManager getConfigManager();

    public abstract ContentManager getContentManager();

    public abstract MainAppController getMainAppController();

    public boolean isTargetingDisabled() {
        return targetingDisabled;
    }

    public void setDisableTargeting(boolean disabled) {
        targetingDisabled = disabled;
    }

    /**
     * The activity last resumed, while it lives; else null.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public NotificationBuilderProvider getNotificationBuilderProvider() {
        return notificationBuilderProvider;
    }

    public void setNotificationBuilderProvider(NotificationBuilderProvider provider) {
        notificationBuilderProvider = provider;
    }

    public boolean shouldUseLegacyPlayer() {
        return false;
    }

    /**
     * Counts the started activities (kept in the sync settings as the live activity count). The
     * first start is the app coming to the foreground, the last stop the app leaving it.
     */
    public class BaseAppStateListener implements ActivityLifecycleCallbacks {

        private final SyncSettings syncSettings;
        private int startedCount;

        public BaseAppStateListener(SyncSettings syncSettings) {
            this.syncSettings = syncSettings;
        }

        protected void onApplicationPause(Activity lastActivity) {
        }

        protected void onApplicationResume(Activity currentActivity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (syncSettings != null) {
                syncSettings.setLiveActivityCount(activity, startedCount);
            }
            if (startedCount == 1) {
                currentActivity = new WeakReference<>(activity);
                onApplicationResume(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount = Math.max(0, startedCount - 1);
            if (syncSettings != null) {
                syncSettings.setLiveActivityCount(activity, startedCount);
            }
            if (startedCount == 0) {
                onApplicationPause(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }
}
