package com.evrerel.flagship.features.articles;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;

import java.util.List;

import rx.Observable;

/** Gives the articles, and keeps the reader's saved and read ones. */
public interface ArticleManager {

    /** The article: from the cache first unless bypassed, then from the network. */
    Observable<ArticleModel> getArticle(String url, boolean bypassCache, boolean isArticle);

    Observable<List<UserArticleStatus>> getUserArticlesByStatusType(UserArticleStatus.Type type);

    /** Adds the articles to the list of the type (saved, history), or takes them out of it. */
    Observable<Void> setUserArticleStatus(boolean status, List<String> urls, UserArticleStatus.Type type);
}
