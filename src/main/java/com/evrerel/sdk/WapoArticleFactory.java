/*
 * Turns article references into request URLs against the configured article endpoint, and maps
 * fetched native content into article models and per-user status objects. The request queue goes
 * to the Volley-based base factory, and the app config is read in the constructor and held in
 * config for URL building.
 */
package com.evrerel.sdk;

import android.content.Context;
import android.net.Uri;

import com.selrator.content.VolleyArticleFactory;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.mapper.ArticleMapper;
import com.evrerel.flagship.json.mapper.UserArticleStatusMapper;
import com.lorvalor.android.volley.RequestQueue;

public class WapoArticleFactory extends VolleyArticleFactory {

    protected final Context context;
    protected WapoConfig config;

    public WapoArticleFactory(final Context context, final RequestQueue queue) {
        super(queue);

        this.context = context;
        this.config = WapoApplication.getAppConfig();
    }

    // Takes the segment after "slug/", or "" when there is none.
    private static String getSlugId(String slugUrl) {
        try {
            // For "slug/abc/def" this returns "abc"; for "slug/" split drops the trailing empty
            // piece, index 1 is out of range and the catch yields "".
            return slugUrl.split("/")[1];
        } catch (Throwable ex) {
            return "";
        }
    }

    @Override
    public String getArticleUrl(String url, boolean isRefreshing) {

        Uri.Builder builder = Uri.parse(config.getArticles().getArticleUrl()).buildUpon();

        // A "slug/abc" reference becomes slug=abc on the endpoint; any other value, such as a full
        // article URL, is sent whole as the url parameter, which Uri.Builder percent-encodes.
        if (url.startsWith("slug/")) {
            builder.appendQueryParameter("slug", getSlugId(url));
        }
        else {
            builder.appendQueryParameter("url", url);
        }
        
        return builder.build().toString();
    }

    @Override
    public ArticleModel mapArticle(final NativeContent nativeContent) {
        // Image URLs in the mapped article go through the SDK's shared resolver, which returns
        // them unchanged.
        return ArticleMapper.getArticle(nativeContent, WapoSDK.ImageUrlResolver.getUrlResolver());
    }

    @Override
    public UserArticleStatus mapArticleStatus(final String articleId, final ArticleModel article) {
        return UserArticleStatusMapper.getUserArticleStatus(articleId, article);
    }
}
