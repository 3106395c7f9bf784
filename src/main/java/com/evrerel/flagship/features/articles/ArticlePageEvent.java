package com.evrerel.flagship.features.articles;

import com.evrerel.flagship.features.articles.models.ArticleModel;

import java.util.Date;

/** Told of the reader's pages: the article shown changed, a page is on screen. */
public interface ArticlePageEvent {

    void onArticleUrlChanged(String url, Date lmt, boolean isError);

    void onPageOnScreen(int position, ArticleModel article, String id);
}
