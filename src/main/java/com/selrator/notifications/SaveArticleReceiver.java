package com.selrator.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selrator.BaseApplication;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;

import java.util.Collections;

/**
 * The "save" action of an alert: keeps its story (the "App URL" of the alert's additional data)
 * among the saved articles.
 */
public class SaveArticleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = ReadArticleReceiver.storyUrl(intent);
        if (url == null) {
            return;
        }
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        final PendingResult result = goAsync();
        application.getMainAppController().getArticleManager()
                .setUserArticleStatus(true, Collections.singletonList(url), UserArticleStatus.Type.FAVORITE)
                .subscribe(nothing -> { }, error -> {
                    Log.w("SaveArticleReceiver", "not saved: " + url, error);
                    result.finish();
                }, result::finish);
    }
}
