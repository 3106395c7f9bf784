package com.evrerel.flagship.features.articles.recycler;

import com.evrerel.flagship.features.articles.models.GalleryButtonItem;

/** A tap on an embedded gallery's button, which opens its photos. */
public interface EmbeddedGalleryClick {
    void onOpenClick(GalleryButtonItem item, int position);
}
