/*
 * Accepts every ArticleTracker event and ignores it, so code that needs a tracker can be given one
 * that records nothing.
 */
package com.evrerel.flagship.features.articles.tracking;

import com.evrerel.flagship.features.articles.models.ArticleModel;

/** The tracker of a reader whose host tracks nothing. */
public class SimpleArticleTracker implements ArticleTracker {
    @Override
    public void onArticleShown(ArticleModel model) {
    }

    @Override
    public void onArticleClosed(ArticleModel model) {
    }

    @Override
    public void onArticleStartedScrolling(ArticleModel model) {
    }

    @Override
    public void onArticleEndedScrolling(ArticleModel model) {
    }

    @Override
    public void logArticleMetrics(String articleId) {
    }

    /**
     * Start and stop calls need no pairing here, because nothing is kept between them.
     */
    @Override
    public void startArticleDownload(String url) {
    }

    @Override
    public void stopArticleDownload(String url) {
    }

    @Override
    public void startArticleRender(String url) {
    }

    @Override
    public void stopArticleRender(String url) {
    }

    @Override
    public void articleLoaded(String url) {
    }
}
