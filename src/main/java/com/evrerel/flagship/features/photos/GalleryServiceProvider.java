package com.evrerel.flagship.features.photos;

/** Implemented by the gallery's host activity. */
public interface GalleryServiceProvider {
    GalleryService getGalleryService();
}
