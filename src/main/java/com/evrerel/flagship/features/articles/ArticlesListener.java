package com.evrerel.flagship.features.articles;

import com.evrerel.flagship.features.articles.recycler.ArticleLayoutManager;

/** Implemented by the reader's activity: gives the pager's layout manager. */
public interface ArticlesListener {
    ArticleLayoutManager getRecyclerManager();
}
