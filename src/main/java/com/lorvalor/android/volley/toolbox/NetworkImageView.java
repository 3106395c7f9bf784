package com.lorvalor.android.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;

/** A network image that tells a listener once its image is loaded and shown. */
public class NetworkImageView extends NetworkAnimatedImageView {

    /** Hears that the image is loaded and set in the view. */
    public interface ImageLoadinglistener {
        void onImageLoadComplete();
    }

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, AnimatedImageLoader imageLoader, final ImageLoadinglistener listener) {
        setImageLoadListener(listener == null ? null : listener::onImageLoadComplete);
        setImageUrl(url, imageLoader);
    }
}
