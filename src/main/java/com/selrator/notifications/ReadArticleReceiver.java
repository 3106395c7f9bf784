package com.selrator.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrator.BaseApplication;

/**
 * The "read" action of an alert: opens its story (the "App URL" of the alert's additional data)
 * as a notification, from the activity in front.
 */
public class ReadArticleReceiver extends BroadcastReceiver {

    static final String EXTRA_ADDITIONAL_DATA = "additional_data";
    static final String KEY_APP_URL = "App URL";

    static String storyUrl(Intent intent) {
        Bundle data = intent.getBundleExtra(EXTRA_ADDITIONAL_DATA);
        return data == null ? null : data.getString(KEY_APP_URL);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = storyUrl(intent);
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        Activity activity = application.getCurrentActivity();
        if (url != null && activity != null) {
            application.getMainAppController().getNavigation().openNotification(activity, url, "");
        }
    }
}
