/*
 * Callback that receives a loaded ArticleModel together with its int position.
 */
package com.evrerel.flagship.features.articles.recycler;

import com.evrerel.flagship.features.articles.models.ArticleModel;

public interface ArticleLoadedListener {
    void onArticleLoaded(ArticleModel articleModel, int position);
}
