/*
 * Callback that receives the URL and position of an article that failed to load.
 */
package com.evrerel.flagship.features.articles.recycler;

public interface ArticleLoadingErrorListener {
    void onArticleLoadingError(String articleUrl, int position);
}
