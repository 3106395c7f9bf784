/*
 * Passes a tap on a medium in the body to the click handler that the provider returns at tap time.
 */
package com.evrerel.flagship.features.articles;

import android.view.View;

import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider;

/** A tap on a medium of the body: the reader opens it. */
public class MediaOnClickListener implements View.OnClickListener {

    private final MediaItem mediaItem;
    private final ArticleItemsClickProvider provider;

    public MediaOnClickListener(MediaItem mediaItem, ArticleItemsClickProvider provider) {
        this.mediaItem = mediaItem;
        this.provider = provider;
    }

    @Override
    public void onClick(View v) {
        // The handler is fetched from the provider on each tap rather than kept. A null provider,
        // a null handler or a null medium makes the tap do nothing.
        ArticleItemsClick click = provider == null ? null : provider.getArticleItemsClick();
        if (click != null && mediaItem != null) {
            click.onMediaClicked(mediaItem);
        }
    }
}
