/*
 * Provides the article manager asynchronously, opens a list of article URLs at a given position
 * within a section, and brings back the toolbars.
 */
package com.evrerel.flagship.features.articles;

import java.util.ArrayList;

import rx.Observable;

/** Implemented by the article reader's activity. */
public interface ArticleManagerProvider {

    Observable<? extends ArticleManager> getArticleManager();

    void openArticles(String sectionName, ArrayList<String> urls, int position);

    void showToolbars();
}
