package com.evrerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

/** A story list row with a picture at its end, of the thumbnail's width and the height its aspect ratio gives. */
public class ImageStreamModule extends StreamModuleView {

    private final ImageViewWithAnimatedIndicator image;
    private float aspectRatio = 1.5f;
    private boolean spinnerEnabled = true;

    public ImageStreamModule(Context context) {
        this(context, null);
    }

    public ImageStreamModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageStreamModule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        image = new ImageViewWithAnimatedIndicator(context);
        image.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        int width = context.getResources().getDimensionPixelSize(com.evrerel.view.R.dimen.thumb_width);
        LayoutParams params = new LayoutParams(width, Math.round(width / aspectRatio));
        params.leftMargin = Math.round(12 * context.getResources().getDisplayMetrics().density);
        addView(image, params);
    }

    /** Width over height of the picture. */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        LayoutParams params = (LayoutParams) image.getLayoutParams();
        params.height = Math.round(params.width / aspectRatio);
        image.setLayoutParams(params);
    }

    /** The picture stops showing its loading indicator. */
    public void disableAnimatedSpinner() {
        spinnerEnabled = false;
    }

    /** Loads the picture of url; a row with no picture hides it. */
    public void setImageUrl(String url, AnimatedImageLoader imageLoader, boolean showIndicator) {
        image.setVisibility(url == null || url.isEmpty() ? View.GONE : View.VISIBLE);
        image.setImageUrl(url, imageLoader, showIndicator && spinnerEnabled);
    }
}
