/*
 * Routes the app's navigation requests to its screens. External URLs go to the browser only when
 * the network is up, and otherwise a toast is shown. Web views, the article pager, the gallery and
 * settings are opened with explicit intents. Notification payloads are sent either to a web view
 * or to a single-article pager. The gallery callbacks are accepted but do nothing.
 */
package com.dorbeza.mainapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dorbeza.R;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.activities.SettingsActivity;
import com.selrator.MainNavigation;
import com.selrator.ReachabilityUtil;
import com.selrator.articles.ArticlesActivity;
import com.selrator.utils.Intents;
import com.selrator.webview.WebViewActivity;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.photos.GalleryBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class LatMainNavigation implements
        MainNavigation, GalleryBaseFragment.GalleryFragmentCallbacks
{
    @Override
    public void openWeb(Context activity, String url) {
        // Reachability is checked on the application context. "Connecting" counts as online, so
        // the browser is opened before a connection is complete.
        if (ReachabilityUtil.isConnectedOrConnecting(activity.getApplicationContext())) {
            Intents.openWeb(activity, url);
        } else {
            // The offline message comes from another module's string resources, not this app's R.
            Toast.makeText(activity, activity.getString(com.lorvalor.android.sections.R.string.network_is_disabled_message_live_blog), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void openWebView(final Context activity, String title, String url, String cookieUrl, String cookieString, boolean webArticle) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // These extra keys are plain literals, so WebViewActivity must read exactly the same
        // names. Renaming one here silently drops that value.
        intent.putExtra("title_param", title);
        intent.putExtra("web_url_param", url);
        intent.putExtra("cookie_param", cookieUrl);
        // The webArticle flag travels under the "is_game" key.
        intent.putExtra("is_game", webArticle);
        activity.startActivity(intent);
    }
    @Override
    public void openArticle(Activity activity, String url, List<String> urls, String sectionName, String hierarchy) {
        // The shared ArticlesActivity builder is given this app's article and gallery subclasses,
        // so the pager and any gallery it opens use the app-specific screens.
        activity.startActivity(ArticlesActivity.createIntent(activity,
                LatArticlesActivity.class, LatGalleryActivity.class, url, urls, sectionName, hierarchy, true));
    }
    @Override
    public void openGallery(Activity activity, String url) {
        activity.startActivity(LatGalleryActivity.createGalleryIntent(activity, url));
    }

    @Override
    public void openNotification(Activity activity, String url, String typeFromJson) {
        // A null or empty URL opens nothing. typeFromJson is only read after this check, and it
        // must be non-null because equalsIgnoreCase is called on it.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The type match ignores case, so both "web" and "WEB" go to the web view.
        if (typeFromJson.equalsIgnoreCase("WEB")) {
            String alertTitle=activity.getResources().getString(R.string.section_name_alerts);
            // Alerts web pages get the alerts section name as title, no cookie URL, and a false
            // web-article flag.
            openWebView(activity,alertTitle,url,null,"",false);
        } else {
            if (url.contains("app://")) {
                // replace removes every occurrence of the scheme text, not only a leading one.
                url = url.replace("app://","");
            }
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "https://" + url;
            }
            // The pager gets a one-element list, so only the notified article can be paged to.
            ArrayList<String> localUrls = new ArrayList<>();
            localUrls.add(url);
            Intent articlesIntent = ArticlesActivity.createIntent(activity, LatArticlesActivity.class, LatGalleryActivity.class, url,
                    localUrls, activity.getResources().getString(R.string.section_name_alerts), null, true);
            articlesIntent.putExtra(ArticlesActivity.PARAM_IS_NOTIFICATION, true);
            // setFlags replaces any flags createIntent may have set. SINGLE_TOP reuses an articles
            // screen already on top of the task instead of stacking a second one.
            articlesIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(articlesIntent);
        }

    }

    @Override
    public void openSettings(Activity context) {
        Intent intent = new Intent(context, SettingsActivity.class);

        context.startActivity(intent);
    }

    @Override
    public void onToggleUi(boolean UIIsHidden) {

    }

    @Override
    public void onGalleryLoaded(ArticleModel articleModel) {

    }

    @Override
    public void onPhotoChanged(int index, ArticleModel articleModel) {

    }

    @Override
    public void onClick(View v) {

    }
}
