// Stand-in for a vendor fork of Volley's network image view (the fork isn't published): it loads its URL through
// the fork's ImageLoader and shows the bitmap unless the caller's listener takes it over; the default and error
// images are shown meanwhile and on failure.
package com.android.volley.toolbox.tribune;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {
    private String url;
    private int defaultImageId;
    private int errorImageId;
    private ImageLoader.ImageContainer container;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
    }

    public String getImageURL() {
        return url;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader, null);
    }

    public void setImageUrl(final String url, ImageLoader imageLoader, final ImageLoader.ImageListener listener) {
        this.url = url;
        if (container != null) {
            container.cancelRequest();
            container = null;
        }
        if (TextUtils.isEmpty(url)) {
            showResource(defaultImageId);
            return;
        }
        container = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showResource(errorImageId);
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }

            @Override
            public boolean onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (!url.equals(NetworkImageView.this.url)) {
                    return true;
                }
                boolean taken = listener != null && listener.onResponse(response, isImmediate);
                if (!taken) {
                    if (response.getBitmap() != null) {
                        setImageBitmap(response.getBitmap());
                    } else {
                        showResource(defaultImageId);
                    }
                }
                return taken;
            }
        });
    }

    private void showResource(int id) {
        if (id != 0) {
            setImageResource(id);
        } else {
            setImageBitmap(null);
        }
    }
}
