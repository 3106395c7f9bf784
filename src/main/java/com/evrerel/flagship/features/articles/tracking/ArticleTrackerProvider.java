/*
 * Supplies the ArticleTracker that article events are reported to.
 */
package com.evrerel.flagship.features.articles.tracking;

public interface ArticleTrackerProvider {
    ArticleTracker getArticleTracker();
}
