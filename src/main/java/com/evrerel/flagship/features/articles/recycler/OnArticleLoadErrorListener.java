/*
 * Reports an article that failed to load, with its URL and position.
 */
package com.evrerel.flagship.features.articles.recycler;

public interface OnArticleLoadErrorListener {
    void onArticleLoadingError(String articleUrl, int position);
}
