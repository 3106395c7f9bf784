/*
 * Keeps a context and a URL. execute hands the URL to whichever app can view it; when no app can,
 * it only logs a warning.
 */
package com.lanvalor.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * An ad's click-through: the website opens in the browser, outside the app.
 */
public class OpenWebsiteAction {
    private final Context context;
    private final String url;

    public OpenWebsiteAction(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void execute() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is set because the context may not be an activity, and Android refuses to start
        // an activity from a non-activity context without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            YMLogger.w("OpenWebsiteAction", "No browser for " + url);
        }
    }
}
