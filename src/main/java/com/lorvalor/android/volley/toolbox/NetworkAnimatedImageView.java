/*
 * Shows the image at a URL, loaded through an AnimatedImageLoader, either as a bitmap or as a
 * Movie that it draws frame by frame. setImageUrl and attaching to a window both run
 * loadImageIfNecessary. It keeps the current container when that container already holds data for
 * the same URL; otherwise it cancels the container, shows the placeholder and asks the loader
 * again. Callbacks for a URL that is no longer current are ignored. While a Movie is set,
 * onMeasure sizes the view to it and onDraw keeps invalidating to animate it.
 */
package com.lorvalor.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lorvalor.android.volley.VolleyError;

/**
 * An ImageView that shows the image of a URL, loaded through an {@link AnimatedImageLoader}: a bitmap, or an
 * animated GIF that it plays. A placeholder shows while loading and an error drawable when loading fails.
 */
public class NetworkAnimatedImageView extends AppCompatImageView {

    public interface BitmapLoadListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public interface ImageLoadListener {
        void onImageLoad();
    }

    private String mUrl;
    private AnimatedImageLoader mImageLoader;
    /**
     * The load for the current URL, or null when none is running or kept.
     */
    private AnimatedImageLoader.AnimatedImageContainer mContainer;
    private int mPlaceholderResId;
    private int mErrorResId;
    private BitmapLoadListener mBitmapLoadListener;
    private ImageLoadListener mImageLoadListener;
    private Movie mMovie;
    /**
     * Uptime of the first frame drawn; 0 means not started yet.
     */
    private long mMovieStart;

    public NetworkAnimatedImageView(Context context) {
        super(context);
    }

    public NetworkAnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkAnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, AnimatedImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary();
    }

    public String getImageUrl() {
        return mUrl;
    }

    public void setPlaceholder(int resId) {
        mPlaceholderResId = resId;
    }

    public void setErrorDrawable(int resId) {
        mErrorResId = resId;
    }

    public void setBitmapLoadListener(BitmapLoadListener listener) {
        mBitmapLoadListener = listener;
    }

    public void setImageLoadListener(ImageLoadListener listener) {
        mImageLoadListener = listener;
    }

    private void loadImageIfNecessary() {
        // Without a URL or a loader, any load is cancelled and the placeholder shows.
        if (mUrl == null || mUrl.isEmpty() || mImageLoader == null) {
            cancel();
            showPlaceholder();
            return;
        }
        if (mContainer != null && mUrl.equals(mContainer.getRequestUrl())) {
            // Same URL with data already loaded, for example on reattach, needs no new request.
            if (mContainer.getData() != null) {
                return;
            }
            // Same URL but still pending: the old container leaves its batch before a new one is
            // requested.
            mContainer.cancelRequest();
        } else {
            cancel();
        }
        showPlaceholder();
        // Captured so that callbacks can compare it with mUrl, which may change before they run.
        final String url = mUrl;
        mContainer = mImageLoader.get(url, new AnimatedImageLoader.AnimatedImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!url.equals(mUrl)) {
                    return;
                }
                // Without an error resource, the placeholder stays.
                if (mErrorResId != 0) {
                    setMovie(null);
                    setImageResource(mErrorResId);
                }
            }

            @Override
            public void onResponse(AnimatedImageLoader.AnimatedImageContainer response, boolean isImmediate) {
                if (!url.equals(mUrl)) {
                    return;
                }
                show(response.getData());
            }
        });
    }

    /**
     * Any other data, including null from an immediate miss, leaves the view as it is.
     */
    private void show(Object data) {
        if (data instanceof Bitmap) {
            setMovie(null);
            setImageBitmap((Bitmap) data);
            if (mBitmapLoadListener != null) {
                mBitmapLoadListener.onBitmapLoaded((Bitmap) data);
            }
            if (mImageLoadListener != null) {
                mImageLoadListener.onImageLoad();
            }
        } else if (data instanceof Movie) {
            // Clears the drawable, because onDraw skips the normal drawing while a movie is set.
            setImageDrawable(null);
            // Movie drawing is done on a software layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setMovie((Movie) data);
            if (mImageLoadListener != null) {
                mImageLoadListener.onImageLoad();
            }
        }
    }

    private void showPlaceholder() {
        setMovie(null);
        if (mPlaceholderResId != 0) {
            setImageResource(mPlaceholderResId);
        } else {
            setImageDrawable((Drawable) null);
        }
    }

    private void cancel() {
        if (mContainer != null) {
            mContainer.cancelRequest();
            mContainer = null;
        }
    }

    private void setMovie(Movie movie) {
        mMovie = movie;
        // Resetting the start makes a new movie play from its beginning, and requestLayout is
        // needed because onMeasure depends on the movie's size.
        mMovieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null && mMovie.width() > 0 && mMovie.height() > 0) {
            // resolveSize respects the spec: a movie 200 wide under AT_MOST 150 measures 150, and
            // under EXACTLY 300 measures 300.
            setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec), resolveSize(mMovie.height(), heightMeasureSpec));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // A duration of 0 is treated as 1000 ms, which avoids a modulo by zero.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        // Example: 2500 ms after the start with duration 1000, the frame at 500 ms is shown.
        mMovie.setTime((int) ((now - mMovieStart) % duration));
        // Scales to fit while keeping the aspect ratio; a 300x100 view with a 150x100 movie gives
        // min(2, 1) = 1. Math.max(1, …) avoids division by zero.
        float scale = Math.min(getWidth() / (float) Math.max(1, mMovie.width()), getHeight() / (float) Math.max(1, mMovie.height()));
        canvas.save();
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // Invalidating on every draw keeps the animation running while a movie is set.
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a load that detaching cancelled.
        loadImageIfNecessary();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a pending load is cancelled; a loaded container is kept, so reattaching reuses its
        // data without a new request.
        if (mContainer != null && mContainer.getData() == null) {
            cancel();
        }
        super.onDetachedFromWindow();
    }
}
