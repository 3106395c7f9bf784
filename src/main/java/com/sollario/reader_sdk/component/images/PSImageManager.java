/*
 * Implements IImageManager on top of the reader's content manager. loadImage shows a placeholder
 * drawable at once, gets the bytes through downloadImage, then decodes them on delivery and swaps
 * in the bitmap or the error drawable. Each drawable comes from pick, which prefers a drawable
 * from the options, then a resource from the options, then this manager's default. loadPlaceholder
 * can replace the default placeholder with a downloaded bitmap, which later loadImage calls then
 * show. The scale-type getters return fixed values and loadImage never consults them; it applies
 * only scale types given in the options.
 */
package com.sollario.reader_sdk.component.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Loads images through the content manager (and so its cache) and sets them on views; shows the
 * placeholder while loading and the error drawable when loading fails. The view's tag remembers the
 * URL asked for last, so a late image never lands on a recycled view.
 */
public class PSImageManager extends BaseManager implements IImageManager {

    private static final String TAG = "PS_PSImageManager";

    private String mPlaceholderUrl;
    /**
     * Defaults that pick falls back to when the options give neither a drawable nor a resource.
     * They are light grey for placeholder and fallback and grey for error, and loadPlaceholder may
     * reassign mPlaceholder.
     */
    private Drawable mPlaceholder = new ColorDrawable(Color.LTGRAY);
    private Drawable mFallback = new ColorDrawable(Color.LTGRAY);
    private Drawable mError = new ColorDrawable(Color.GRAY);

    public PSImageManager(IReaderManager readerManager) {
        super(readerManager);
    }

    @Override
    public void loadImage(ImageView view, String url) {
        loadImage(view, url, null, null);
    }

    /**
     * Resolves a drawable in order: the given drawable, else the resource loaded with the
     * context's theme, else the fallback. A resource id of 0 means none, so options with
     * placeholder null and placeholderResource 0 yield mPlaceholder. Any error while loading the
     * resource also yields the fallback.
     */
    private Drawable pick(Context context, Drawable drawable, int resource, Drawable fallback) {
        if (drawable != null) return drawable;
        if (resource != 0 && context != null) {
            try {
                return context.getResources().getDrawable(resource, context.getTheme());
            } catch (Throwable ignored) {
                // a missing resource falls back to the default
            }
        }
        return fallback;
    }

    @Override
    public void loadImage(final ImageView view, final String url, final ImageOptions options, final IContentManager.IContentListener<ByteContent> listener) {
        // With no view the call returns at once and the listener is never called.
        if (view == null) return;
        final Context context = view.getContext();
        // An empty or null URL clears the tag, so a download still running for this view no longer
        // matches and is dropped; the fallback is shown and INVALID_URL is reported without
        // downloading.
        if (TextUtils.isEmpty(url)) {
            view.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, null);
            view.setImageDrawable(pick(context, options != null ? options.fallback : null, options != null ? options.fallbackResource : 0, mFallback));
            if (options != null && options.mFallbackScaleType != null) view.setScaleType(options.mFallbackScaleType);
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.INVALID_URL, TAG));
            return;
        }
        // deliverContent and failed compare against this tag; a later call on the same view with
        // another URL overwrites it.
        view.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, url);
        view.setImageDrawable(pick(context, options != null ? options.placeholder : null, options != null ? options.placeholderResource : 0, mPlaceholder));
        if (options != null && options.placeholderScaleType != null) view.setScaleType(options.placeholderScaleType);
        // Read at call time, so a later change to options.loadedScaleType does not affect this
        // load, whereas the error fields of options are read only when failed runs.
        final ImageView.ScaleType loadedScaleType = options != null ? options.loadedScaleType : null;
        downloadImage(context, url, new IContentManager.IContentListener<ByteContent>() {
            @Override
            public void deliverContent(ByteContent content) {
                // A view that has since been given another URL, or an empty one, drops this stale
                // result, and the listener is not told. For example, a recycled row asks for A and
                // then B; A's bytes arriving after B's call find tag B and are ignored.
                if (!url.equals(view.getTag(com.sollario.reader_sdk.R.id.tag_imageUrl))) return;
                Bitmap bitmap = null;
                byte[] data = content != null ? content.getContent() : null;
                // Bytes that are null or cannot be decoded leave bitmap null.
                if (data != null) bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    if (loadedScaleType != null) view.setScaleType(loadedScaleType);
                    if (listener != null) listener.deliverContent(content);
                } else {
                    // Undecodable bytes take the same path as a failed download, so the error
                    // drawable is shown and the listener gets PARSE_ERROR instead of the content.
                    failed(new ContentException(ContentException.Reason.PARSE_ERROR, TAG));
                }
            }

            @Override
            public void failed(ContentException ex) {
                if (url.equals(view.getTag(com.sollario.reader_sdk.R.id.tag_imageUrl))) {
                    view.setImageDrawable(pick(context, options != null ? options.error : null, options != null ? options.errorResource : 0, mError));
                    if (options != null && options.errorScaleType != null) view.setScaleType(options.errorScaleType);
                }
                // Unlike deliverContent, a failure reaches the listener even when the view has
                // moved on to another URL; only the drawable change is skipped.
                if (listener != null) listener.failed(ex);
            }
        });
    }

    @Override
    public void downloadImage(Context context, String url, IContentManager.IContentListener<ByteContent> listener) {
        // Without a reader manager or content manager the download fails at once with EXCEPTION,
        // which loadImage turns into the error drawable.
        IContentManager contentManager = mReaderManager != null ? mReaderManager.getContentManager() : null;
        if (contentManager == null) {
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG));
            return;
        }
        // Every image is requested with default ContentOptions; the context argument is not used.
        ContentOptions options = new ContentOptions();
        contentManager.getBytesFromUrl(url, options, listener);
    }

    @Override
    public void loadPlaceholder(ImageOptions options, final IContentManager.IContentListener<ByteContent> listener) {
        // A non-empty placeholderUrl in the options wins over the URL set by setPlaceholderUrl;
        // with neither, the listener gets INVALID_URL.
        String url = options != null && !TextUtils.isEmpty(options.placeholderUrl) ? options.placeholderUrl : mPlaceholderUrl;
        if (TextUtils.isEmpty(url)) {
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.INVALID_URL, TAG));
            return;
        }
        downloadImage(mApplication, url, new IContentManager.IContentListener<ByteContent>() {
            @Override
            public void deliverContent(ByteContent content) {
                byte[] data = content != null ? content.getContent() : null;
                Bitmap bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
                // A decoded bitmap replaces mPlaceholder, so later loadImage calls without their
                // own placeholder show it; the listener gets the content even when decoding
                // failed.
                if (bitmap != null && mApplication != null) {
                    mPlaceholder = new android.graphics.drawable.BitmapDrawable(mApplication.getResources(), bitmap);
                }
                if (listener != null) listener.deliverContent(content);
            }

            @Override
            public void failed(ContentException ex) {
                if (listener != null) listener.failed(ex);
            }
        });
    }

    @Override
    public void setPlaceholderUrl(String url) {
        mPlaceholderUrl = url;
    }

    @Override
    public Drawable getPlaceholderDrawable() {
        return mPlaceholder;
    }

    @Override
    public Drawable getFallbackDrawable() {
        return mFallback;
    }

    @Override
    public Drawable getErrorDrawable() {
        return mError;
    }

    @Override
    public ImageView.ScaleType getPlaceholderScaleType() {
        // The fixed scale types are CENTER_CROP for placeholder and fallback and CENTER_INSIDE for
        // error; loadImage ignores these getters.
        return ImageView.ScaleType.CENTER_CROP;
    }

    @Override
    public ImageView.ScaleType getFallbackScaleType() {
        return ImageView.ScaleType.CENTER_CROP;
    }

    @Override
    public ImageView.ScaleType getErrorScaleType() {
        return ImageView.ScaleType.CENTER_INSIDE;
    }
}
