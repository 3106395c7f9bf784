/*
 * Receives the reader's article events: shown, closed, and scroll start and end; per-article
 * metrics; and paired start and stop marks around each URL's download and render, followed by its
 * load.
 */
package com.evrerel.flagship.features.articles.tracking;

import com.evrerel.flagship.features.articles.models.ArticleModel;

/** Tracks the reading of articles. */
public interface ArticleTracker {

    void onArticleShown(ArticleModel model);

    void onArticleClosed(ArticleModel model);

    void onArticleStartedScrolling(ArticleModel model);

    void onArticleEndedScrolling(ArticleModel model);

    void logArticleMetrics(String articleId);

    void startArticleDownload(String url);

    void stopArticleDownload(String url);

    void startArticleRender(String url);

    void stopArticleRender(String url);

    void articleLoaded(String url);
}
