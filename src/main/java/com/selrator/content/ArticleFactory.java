/*
 * Turns an article identifier into a NativeContent stream, taking flags for cache and network
 * loading. It then maps that content to an ArticleModel and a user status.
 */
package com.selrator.content;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.json.NativeContent;

import rx.Observable;

/**
 * Loads articles and maps them into the reader's models.
 */
public interface ArticleFactory {

    Observable<NativeContent> createArticleRequest(String identifier, boolean loadFromCache, boolean loadFromNetwork);

    ArticleModel mapArticle(NativeContent nativeContent);

    UserArticleStatus mapArticleStatus(String articleId, ArticleModel articleModel);
}
