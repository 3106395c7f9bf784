// Stand-in for a vendor fork of Volley's image loader (the fork isn't published). As the callers use it: an image
// cache keyed by URL and size, listeners whose onResponse answers whether they took the image over, and requests
// made with stock Volley's ImageRequest on the given queue.
package com.android.volley.toolbox.tribune;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

public class ImageLoader {
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener extends Response.ErrorListener {
        /** Returns true when the listener has taken the image over (its view then leaves it alone). */
        boolean onResponse(ImageContainer response, boolean isImmediate);
    }

    public class ImageContainer {
        private Bitmap bitmap;
        private final String requestUrl;
        private final ImageListener listener;
        private ImageRequest request;

        ImageContainer(Bitmap bitmap, String requestUrl, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.listener = listener;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        public void cancelRequest() {
            if (request != null) {
                request.cancel();
            }
        }
    }

    private final RequestQueue requestQueue;
    private final ImageCache cache;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(RequestQueue requestQueue, ImageCache cache) {
        this.requestQueue = requestQueue;
        this.cache = cache;
    }

    private static String cacheKey(String url, int maxWidth, int maxHeight) {
        return "#W" + maxWidth + "#H" + maxHeight + url;
    }

    public boolean isCached(String requestUrl, int maxWidth, int maxHeight) {
        return cache.getBitmap(cacheKey(requestUrl, maxWidth, maxHeight)) != null;
    }

    public ImageContainer get(String requestUrl, ImageListener listener) {
        return get(requestUrl, listener, 0, 0);
    }

    public ImageContainer get(final String requestUrl, final ImageListener listener, int maxWidth, int maxHeight) {
        final String key = cacheKey(requestUrl, maxWidth, maxHeight);
        Bitmap cached = cache.getBitmap(key);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, requestUrl, listener);
            listener.onResponse(container, true);
            return container;
        }
        final ImageContainer container = new ImageContainer(null, requestUrl, listener);
        listener.onResponse(container, true);
        container.request = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                cache.putBitmap(key, response);
                container.bitmap = response;
                listener.onResponse(container, false);
            }
        }, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        });
        requestQueue.add(container.request);
        return container;
    }
}
