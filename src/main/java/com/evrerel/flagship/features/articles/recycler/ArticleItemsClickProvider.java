package com.evrerel.flagship.features.articles.recycler;

public interface ArticleItemsClickProvider {

    ArticleItemsClick getArticleItemsClick();

    /** Whether the article's media zoom while the body scrolls. */
    boolean shouldZoomOnScroll();
}
