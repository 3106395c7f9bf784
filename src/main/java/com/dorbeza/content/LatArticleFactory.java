/*
 * Turns article filters into request URLs and maps fetched content into article models for the
 * Volley-based article factory. getArticleUrl reads the app config through the application context
 * and returns the filter unchanged when its host differs from the configured article URL's host.
 * Otherwise it builds a query against the configured service, or against a sandbox URL when a
 * preference selects it; a configured fusion URL replaces that query for filters that do not start
 * with "slug/". createVolleyRequest turns caching off for slug filters, and mapArticle resolves
 * URLs through an identity resolver together with the config's video ad tag URL.
 */
package com.dorbeza.content;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.config.AppConfig;
import com.selrator.IMainApp;
import com.selrator.content.ArticleRequest;
import com.selrator.content.VolleyArticleFactory;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.mapper.ArticleMapper;
import com.evrerel.flagship.json.mapper.UrlResolver;
import com.evrerel.flagship.json.mapper.UserArticleStatusMapper;
import com.lorvalor.android.volley.RequestQueue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscriber;

public class LatArticleFactory extends VolleyArticleFactory {

    public static final String PREFIX_SLUG = "slug";
    public static final String PREFIX_URL = "url";
    private final Context context;

    /**
     * Identity resolver handed to ArticleMapper, so article URLs are kept exactly as they arrive
     * in the content.
     */
    private class SimpleUrlResolver implements UrlResolver {

        @Override
        public String resolveUrl(String url) {
            return url;
        }
    }

    public LatArticleFactory(Context context, RequestQueue queue) {
        super(queue);
        this.context = context;
    }

    /**
     * Takes the segment after the first "/", so "slug/abc/def" gives "abc"; "slug/" splits to a
     * single element, and the index error is swallowed so the result is "".
     */
    private String getSlugId(String url) {
        String slugId = "";
        try {
            slugId = url.split("/")[1];
        } catch (Throwable ignore) {
            /* do nothing */
        }
        return slugId;
    }

    /**
     * Indicates external link in case the host name has changed.
     *
     * @param filter          - The filter URL.
     * @param configUrlFilter - The config URL.
     * @return External link or not.
     */
    private boolean isExternalLink(String filter, String configUrlFilter) {
        // A relative filter such as "slug/abc" parses with no host and so never counts as
        // external; an absolute filter counts only when its host differs from the config URL's
        // host.
        Uri.Builder rawUrlBuilder = Uri.parse(configUrlFilter).buildUpon();
        Uri.Builder filterUrlBuilder = Uri.parse(filter).buildUpon();
        String filterHost = filterUrlBuilder.build().getHost();
        return filterHost != null && !(rawUrlBuilder.build().getHost().equals(filterHost));
    }

    /**
     * Slug filters must start with exactly "slug/"; the same check decides both caching in
     * createVolleyRequest and the query form in getArticleUrl.
     */
    private boolean isSlugUrl(String url) {
        return url.startsWith(PREFIX_SLUG + "/");
    }

    @Override
    protected ArticleRequest createVolleyRequest(
            Subscriber<? super NativeContent> subscriber,
            AtomicBoolean cancellationFlag,
            String url,
            boolean isUpdating,
            boolean isPreRefreshBatch) {
        boolean slugUrl = isSlugUrl(url);
        ArticleRequest request = super.createVolleyRequest(subscriber, cancellationFlag, url, isUpdating, isPreRefreshBatch);
        // Slug requests are kept out of the cache and marked to bypass it, so each slug lookup
        // goes to the network.
        if (slugUrl) {
            request.setShouldCache(false);
            request.setShouldBypassCache(true);
        }
        return request;
    }

    @Override
    public String getArticleUrl(String filter, boolean isRefreshing) {
        boolean preProcessed = false;
        String preProcessedArticleUrl = "";
        AppConfig appConfig = ((LatApp) context.getApplicationContext()).getConfigManager().getAppConfig();
        // A non-empty fusion URL switches non-slug filters to path concatenation further down;
        // slug filters still use the query form.
        if (appConfig.getArticles().getFusionArticleUrl() != null && !appConfig.getArticles().getFusionArticleUrl().isEmpty()) {
            preProcessed = true;
            preProcessedArticleUrl = appConfig.getArticles().getFusionArticleUrl();
        }

        String configUrl;
        // If reading the article URL throws NullPointerException, the raw filter is used as the
        // request URL.
        try {
            configUrl = appConfig.getArticles().getArticleUrl();
        } catch (NullPointerException e) {
            return filter;
        }

        if (isExternalLink(filter, configUrl)) {
            return filter;
        }

        // The sandbox URL comes from a string resource and replaces the configured service only
        // when that resource is non-empty and the preference is true; the preference defaults to
        // false.
        String setServiceUrlForAppSyncPref = context.getString(R.string.sandbox_content);
        String serviceUrlToCall = configUrl;
        if (!TextUtils.isEmpty(setServiceUrlForAppSyncPref)
                && PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getBoolean(context.getResources().getString(R.string.pref_key_use_sandbox_content), false)) {
            serviceUrlToCall = setServiceUrlForAppSyncPref;
        }

        Uri.Builder builder = Uri.parse(serviceUrlToCall).buildUpon();
        // For "slug/abc" the result is the service URL with the query parameter slug=abc.
        if (isSlugUrl(filter)) {
            String slugId = getSlugId(filter);
            builder.appendQueryParameter("slug", slugId);
        } else {
            // The fusion branch returns before the sandbox-aware builder is used, so the sandbox
            // preference has no effect here.
            if (preProcessed) {
                String path = processFusionPath(filter);
                String url = preProcessedArticleUrl + path;
                Uri.Builder preProcessedURL = Uri.parse(url).buildUpon();
                return preProcessedURL.build().toString();
            }
            // Non-slug filters without a fusion URL are passed whole, encoded by Uri.Builder, in
            // the url parameter.
            builder.appendQueryParameter("url", filter);
        }
        return builder.build().toString();
    }

    private String processFusionPath(String filter) {
        if (filter.contains("https://")) {
            try {
                URL url = new URL(filter);
                filter = url.getPath();
            } catch (MalformedURLException e) {
                /* ignore */
            }
        }

        return filter;
    }

    @Override
    public ArticleModel mapArticle(NativeContent nativeContent) {
        // The application context is cast to IMainApp here, but to LatApp in getArticleUrl, so
        // both casts must hold for the app class.
        return ArticleMapper.getArticle(
                nativeContent,
                new SimpleUrlResolver(),
                ((AppConfig) ((IMainApp) context.getApplicationContext())
                        .getConfigManager().getAppConfig()).getVideoAdTagUrl()
        );
    }

    @Override
    public UserArticleStatus mapArticleStatus(String url, ArticleModel articleModel) {
        return UserArticleStatusMapper.getUserArticleStatus(url, articleModel);
    }
}
