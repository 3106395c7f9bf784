package com.selrator;

/**
 * Builds the URLs that depend on the app's config.
 */
public interface UrlHelper {

    String getNormalizeArticleUrl(String target, String base);

    String getSearchUrl();
}
