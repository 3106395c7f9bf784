package com.sollario.reader_sdk.component.images;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * How an image is shown while it loads, when it fails and when there is none: drawables or
 * resources or URLs for each case, and their scale types.
 */
public class ImageOptions {
    public boolean checkForDownloaded;
    public int placeholderResource;
    public int fallbackResource;
    public int errorResource;
    public Drawable placeholder;
    public Drawable fallback;
    public Drawable error;
    public ImageView.ScaleType placeholderScaleType;
    public ImageView.ScaleType errorScaleType;
    public ImageView.ScaleType mFallbackScaleType;
    public ImageView.ScaleType loadedScaleType;
    public String placeholderUrl;
    public String errorUrl;
    public String fallbackUrl;
    /** The folder a loaded image is kept in. */
    public String requestedPath;
    public boolean useMemCache;
}
