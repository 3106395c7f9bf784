/*
 * An immutable pairing of a gallery with the number of its photos that are hidden, both fixed at
 * construction.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class GalleryButtonItem extends ArticleModelItem {

    private final GalleryParentItem item;
    /**
     * Stored exactly as passed; the constructor does not check that it is non-negative or
     * consistent with the gallery.
     */
    private final int hiddenPhotosCount;

    public GalleryButtonItem(GalleryParentItem item, int hiddenPhotosCount) {
        this.item = item;
        this.hiddenPhotosCount = hiddenPhotosCount;

    }

    public int getHiddenPhotosCount() {
        return hiddenPhotosCount;
    }

    public GalleryParentItem getItem() {
        return item;
    }
}
