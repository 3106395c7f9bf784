package com.selrator.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selrator.BaseApplication;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;

import java.util.Collections;

/**
 * The "save" action of an alert: keeps its story (as ReadArticleReceiver finds it; an app:// story
 * under the https:// address that Read opens) among the saved articles.
 */
public class SaveArticleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = ReadArticleReceiver.storyUrl(intent);
        if (url == null) {
            return;
        }
        String story = url.contains("app://") ? "https://" + url.replace("app://", "") : url;
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        final PendingResult result = goAsync();
        application.getMainAppController().getArticleManager()
                .setUserArticleStatus(true, Collections.singletonList(story), UserArticleStatus.Type.FAVORITE)
                .subscribe(nothing -> { }, error -> {
                    Log.w("SaveArticleReceiver", "not saved: " + url, error);
                    result.finish();
                }, result::finish);
    }
}
