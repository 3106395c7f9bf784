/*
 * Prefetches one article through the ContentManager in the background. canRun skips the task when
 * the article is already cached or the manager refuses to run it. run blocks until the article
 * stream finishes.
 */
package com.selrator.content.tasks;

import com.selrator.content.ContentManager;

import rx.Observable;

public class DownloadArticleTask extends TaskProcessor.Task {
    private final String articleUrl;
    private ContentManager contentManager;

    public DownloadArticleTask(ContentManager contentManager, String articleUrl, int priority) {
        super("BG/article: " + articleUrl, priority);
        this.contentManager = contentManager;
        this.articleUrl = articleUrl;
    }

    @Override
    public boolean canRun() {
        // only run if
        // 1. we are not already cached
        // 2. We can run the content manager sync
        return !contentManager.isCached(articleUrl) && contentManager.canRun(this);
    }

    @Override
    public void run() {
        // Errors become an empty stream, and take(1) stops after the first item;
        // lastOrDefault(null) then returns null when nothing came, so a failed download doesn't
        // throw.
        contentManager.getArticle(articleUrl, false, true)
            .onErrorResumeNext(Observable.empty())
            .take(1)
            .toBlocking()
            .lastOrDefault(null);
    }

    @Override
    public String toString() {
        return "BG task download article: " + articleUrl;
    }
}
