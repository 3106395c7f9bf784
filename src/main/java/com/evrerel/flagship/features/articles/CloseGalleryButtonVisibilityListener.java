/*
 * Told when an embedded gallery's close button shows or hides.
 */
package com.evrerel.flagship.features.articles;

public interface CloseGalleryButtonVisibilityListener {
    void onVisibleChanged(boolean visible);
}
