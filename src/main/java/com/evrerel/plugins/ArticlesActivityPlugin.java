package com.evrerel.plugins;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.MediaItem;

/** A plugin of the article reader: it is also told of the reader's articles and of the taps in them. */
public abstract class ArticlesActivityPlugin extends ActivityPlugin {

    public void onArticleLoaded(ArticleModel article, int position) {
    }

    public void onArticleLoadingError(String articleUrl, int position) {
    }

    /** The current page's article finished loading (or is loading again), and whether it is saved. */
    public void onArticleStatusChanged(boolean isLoading, boolean oldStatus) {
    }

    public void onPageOnScreen(int position, ArticleModel article, String id) {
    }

    public void onLinkClick(String url) {
    }

    public void onGalleryClick(String galleryUrl, String shareUrl) {
    }

    public void onGalleryChildClick(String parentContentUrl, String imageUrl, String photographerCredit) {
    }

    public void onPhotoClick(String imageUrl, String caption) {
    }

    public void onTweetItemClick(String url) {
    }

    public void onVideoClicked(MediaItem mediaItem, long startWith) {
    }

    public void onWebStart(String url) {
    }

    public void onWebviewStart(String url) {
    }

    public void shareArticle(ArticleModel article, CharSequence selection) {
    }
}
