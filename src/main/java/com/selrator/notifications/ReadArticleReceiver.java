package com.selrator.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrator.BaseApplication;

/**
 * The "read" action of an alert: opens its story (the intent's "url", else the "App URL" of the
 * alert's additional data) as a notification, from the activity in front, else from a fresh start
 * of the app's main screen.
 */
public class ReadArticleReceiver extends BroadcastReceiver {

    static final String EXTRA_ADDITIONAL_DATA = "additional_data";
    static final String KEY_APP_URL = "App URL";
    static final String EXTRA_URL = "url";

    static String storyUrl(Intent intent) {
        Bundle data = intent.getBundleExtra(EXTRA_ADDITIONAL_DATA);
        String url = intent.getStringExtra(EXTRA_URL);
        return url != null || data == null ? url : data.getString(KEY_APP_URL);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = storyUrl(intent);
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        Activity activity = application.getCurrentActivity();
        if (url != null && activity != null) {
            application.getMainAppController().getNavigation().openNotification(activity, url, "");
        } else if (url != null) {
            // no screen of the app in front: its main screen starts afresh and, once resumed, opens the story (the
            // listener keeps the activity in front as the app's own does)
            Class<?> main = application.getMainAppController().getNotificationBuilderProvider().getMainActivity();
            application.registerActivityLifecycleCallbacks(application.new BaseAppStateListener(null) {
                @Override
                public void onActivityResumed(Activity resumed) {
                    super.onActivityResumed(resumed);
                    if (main.isInstance(resumed)) {
                        application.unregisterActivityLifecycleCallbacks(this);
                        application.getMainAppController().getNavigation().openNotification(resumed, url, "");
                    }
                }
            });
            application.startActivity(new Intent(application, main).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
