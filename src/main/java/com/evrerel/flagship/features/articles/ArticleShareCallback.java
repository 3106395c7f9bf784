package com.evrerel.flagship.features.articles;

import com.evrerel.flagship.features.articles.models.ArticleModel;

/** Shares an article, or the text selected in it. */
public interface ArticleShareCallback {
    void shareArticle(ArticleModel article, CharSequence selection);
}
