/*
 * Receives each change of the gallery bar's visibility as a boolean.
 */
package com.evrerel.flagship.features.articles.recycler;

public interface GalleryBarVisibilityListener {
    void onVisibleChanged(boolean visible);
}
