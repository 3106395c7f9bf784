/*
 * Declares the image operations the reader relies on. They load a URL into an ImageView with
 * optional options and a listener, download raw image bytes, and load a placeholder image. They
 * also give the default drawables and scale types for the placeholder, fallback and error states.
 */
package com.sollario.reader_sdk.component.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;

/**
 * Loads images into views through the reader's cache.
 */
public interface IImageManager {
    void loadImage(ImageView view, String url);

    void loadImage(ImageView view, String url, ImageOptions options, IContentManager.IContentListener<ByteContent> listener);

    /** Loads with the given options and no listener (the times SDK's settings rows call this). */
    default void loadImage(ImageView view, String url, ImageOptions options) {
        loadImage(view, url, options, null);
    }

    void downloadImage(Context context, String url, IContentManager.IContentListener<ByteContent> listener);

    /**
     * Loads the placeholder from the options' URL, or else from the one given to
     * setPlaceholderUrl; in PSImageManager a decoded result also becomes what
     * getPlaceholderDrawable returns.
     */
    void loadPlaceholder(ImageOptions options, IContentManager.IContentListener<ByteContent> listener);

    void setPlaceholderUrl(String url);

    Drawable getPlaceholderDrawable();

    Drawable getFallbackDrawable();

    Drawable getErrorDrawable();

    ImageView.ScaleType getPlaceholderScaleType();

    ImageView.ScaleType getFallbackScaleType();

    ImageView.ScaleType getErrorScaleType();
}
