/*
 * Takes requests to open screens: web links, in-app web views with an optional cookie for a cookie
 * URL, articles with a list of URLs, galleries, notifications and settings.
 */
package com.selrator;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Opens the app's screens.
 */
public interface MainNavigation {

    void openWeb(Context context, String url);

    void openWebView(Context context, String title, String url, String cookieUrl, String cookie, boolean isGame);

    void openArticle(Activity activity, String url, List<String> urls, String sectionName, String hierarchy);

    void openGallery(Activity activity, String url);

    void openNotification(Activity activity, String url, String type);

    void openSettings(Activity activity);
}
