/*
 * Carries out the app's navigation requests by building intents for the articles, settings,
 * gallery and web view screens. The articles, gallery and settings activity classes are read from
 * WapoSDK.ActivityInjector on each call, so a replacement injected there applies to the next
 * navigation. Notification opens choose between the web view and the article pager, then report
 * the open to analytics when analytics is enabled. The gallery callback methods are empty, so
 * gallery events reach this object but cause nothing.
 */
package com.evrerel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.selrator.MainNavigation;
import com.selrator.articles.ArticlesActivity;
import com.selrator.utils.Intents;
import com.selrator.webview.WebViewActivity;
import com.evrerel.analyticssdk.WapoAnalyticsSDK;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.photos.GalleryBaseFragment;

import java.util.ArrayList;
import java.util.List;

public final class WapoMainNavigation implements MainNavigation, GalleryBaseFragment.GalleryFragmentCallbacks {

    @Override
    public final void openArticle(final Activity activity,
                                  final String targetUrl,
                                  final List<String> articles,
                                  final String section,
                                  final String startingUrl) {
        // Both injected activity classes are read at call time, so an injection made earlier is
        // honoured here.
        activity.startActivity(ArticlesActivity.createIntent(activity, WapoSDK.ActivityInjector.getArticlesActivityClass(), WapoSDK.ActivityInjector.getGalleryActivityClass(), targetUrl, articles, section, startingUrl, true));
    }

    @Override
    public final void openSettings(final Activity activity) {
        // Request code 0 identifies the result when the settings screen finishes and returns to
        // this activity.
        activity.startActivityForResult(new Intent(activity, WapoSDK.ActivityInjector.getSettingsActivityClass()), 0);
    }

    @Override
    public final void openWebView(final Context context, final String title, final String url, final String cookies,
                                  final String cookie, final boolean isGame) {

        final Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title_param", title);
        intent.putExtra("web_url_param", url);
        intent.putExtra("cookie_param", cookies);
        context.startActivity(intent);
    }

    @Override
    public final void openGallery(final Activity activity, final String url) {
        // Mode 1 opens the gallery in the injected gallery activity.
        activity.startActivity(new Intent(activity, WapoSDK.ActivityInjector.getGalleryActivityClass())
                .putExtra("EXTRA_MODE", 1).putExtra("EXTRA_URL", url));
    }

    @Override
    public final void openWeb(final Context context, final String url) {
        Intents.openWeb(context, url);
    }

    @Override
    public final void openNotification(final Activity activity, final String articleUrl, final String notificationType) {

        // A null or empty URL returns before any screen opens, so no analytics event is recorded
        // either.
        if (TextUtils.isEmpty(articleUrl)) {
            return;
        }

        // notificationType must be non-null here; the match ignores case, so "web" also opens the
        // web view, titled with the alerts section name.
        if(notificationType.equalsIgnoreCase("WEB")){
            openWebView(activity, activity.getResources().getString(R.string.section_name_alerts), articleUrl, null, null, false);
        } else {
            // Any other type opens the article pager holding just this one article, under the
            // alerts section.
            List<String> articles = new ArrayList<String>();
            articles.add(articleUrl);

            final Intent feedIntent = ArticlesActivity.createIntent(activity, WapoSDK.ActivityInjector.getArticlesActivityClass(),
                    WapoSDK.ActivityInjector.getGalleryActivityClass(), articleUrl, articles, activity.getResources().getString(R.string.section_name_alerts), null, true);
            feedIntent.putExtra(ArticlesActivity.PARAM_IS_NOTIFICATION, true);
            // setFlags replaces all flags on the intent; single-top reuses an articles activity
            // already on top of the task instead of stacking a new one.
            feedIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(feedIntent);
        }

        // Tracking runs after either screen is started; only the article URL is reported and every
        // other field is an empty string.
        if (WapoAnalyticsSDK.Analytics.isEnabled()) {
            WapoAnalyticsSDK.Analytics.getAnalytics().trackOpenNotification(
                    "",
                    articleUrl,
                    "",
                    "",
                    "",
                    "");
        }

    }

    /**
     * These GalleryFragmentCallbacks methods do nothing here.
     */
    @Override
    public final void onGalleryLoaded(final ArticleModel articleModel) {

    }

    @Override
    public final void onToggleUi(final boolean visible) {

    }

    @Override
    public final void onPhotoChanged(final int position, final ArticleModel articleModel) {

    }

    @Override
    public final void onClick(final View view) {

    }
}
