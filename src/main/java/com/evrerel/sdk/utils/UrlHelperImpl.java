package com.evrerel.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.UrlHelper;
import com.evrerel.sdk.R;
import com.evrerel.sdk.WapoApplication;

public final class UrlHelperImpl implements UrlHelper {
    private final Context mContext;

    public UrlHelperImpl(Context context) {
        mContext = context;
    }

    /**
     * Normalizes an article URL. A full URL is kept as it is. Otherwise the canonical URL, when present,
     * is put into the canonical base URL; if not, the article URL is put into the search result base URL.
     * A leading slash is dropped in both cases.
     *
     * @param articleUrl  - article URL to compute normalized.
     * @param canonicalUl - canonical URL
     * @return - normalized article URL
     */
    @Override
    public String getNormalizeArticleUrl(String articleUrl, String canonicalUl) {
        // articleUrl must not be null; startsWith below would throw.
        String normalizedUrl = articleUrl;

        // Any URL starting with "http", https included, is returned unchanged.
        if (!normalizedUrl.startsWith("http")) {
            if (!TextUtils.isEmpty(canonicalUl)) {
                String tmpCanonicalUl = canonicalUl;
                // Only one leading slash is removed: "/a/b" becomes "a/b", "//a" becomes "/a".
                if (tmpCanonicalUl.startsWith("/")) {
                    tmpCanonicalUl = tmpCanonicalUl.substring(1);
                }
                normalizedUrl = mContext.getString(R.string.search_result_canonical_base_url, tmpCanonicalUl);
            } else {
                if (normalizedUrl.startsWith("/")) {
                    normalizedUrl = normalizedUrl.substring(1);
                }
                normalizedUrl = mContext.getString(R.string.search_result_base_url, normalizedUrl);
            }
        }
        return normalizedUrl;
    }

    @Override
    public String getSearchUrl() {
        // Returns an empty string while no app config is loaded.
        if (WapoApplication.getAppConfig() == null) {
            return "";
        }
        return WapoApplication.getAppConfig().searchUrl;
    }
}
