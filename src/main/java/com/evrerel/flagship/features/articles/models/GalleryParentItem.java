/*
 * Holds a gallery's title, child images, close button and two display flags. The display flags are
 * what changes at runtime: the gallery starts closed with its show-photos control visible. Both
 * flags are toggled only through their setters.
 */
package com.evrerel.flagship.features.articles.models;

import java.util.List;

public class GalleryParentItem extends MediaItem {

    private CloseGalleryButtonItem closeGalleryButton;
    private List<GalleryChildItem> images;
    private boolean isOpen;
    private String title;
    /**
     * Defaults to true, so the control counts as visible until it is explicitly turned off.
     */
    private boolean isShowPhotosVisible = true;

    public CloseGalleryButtonItem getCloseGalleryButton() {
        return closeGalleryButton;
    }

    /**
     * Returns the stored list itself, or null if setImages was never called.
     */
    public List<GalleryChildItem> getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isShowPhotosVisible() {
        return isShowPhotosVisible;
    }

    public void setCloseGalleryButton(CloseGalleryButtonItem closeGalleryButton) {
        this.closeGalleryButton = closeGalleryButton;
    }

    public void setImages(List<GalleryChildItem> images) {
        this.images = images;
    }

    /**
     * Delegates to setIsOpen, so both setter names write the same field and either one can be
     * used.
     */
    public void setOpen(boolean isOpen) {
        setIsOpen(isOpen);
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setShowPhotosVisible(boolean showPhotosVisible) {
        this.isShowPhotosVisible = showPhotosVisible;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
