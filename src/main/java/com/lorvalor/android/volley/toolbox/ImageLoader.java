/*
 * Loads bitmaps through the request queue behind an optional memory cache, and merges callers
 * asking for the same URL and bounds into one request. get builds a cache key from the bounds and
 * URL and answers at once on a hit. Otherwise it answers at once with an empty container and calls
 * startOrJoin, which either adds the container to the batch in flight for that key or makes and
 * queues a new request. When the request ends, onLoaded or onFailed removes the batch from
 * mInFlight and delivers to every container in it. cancel drops one container and cancels the
 * request once its batch is empty; mInFlight is a plain HashMap shared by these steps without
 * locking.
 */
package com.lorvalor.android.volley.toolbox;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads images through the request queue, with a memory cache in front of it. Requests for the same image and
 * size are made once; every caller's listener gets the answer on the main thread.
 */
public class ImageLoader {

    /** The memory cache of decoded bitmaps. */
    public interface ImageCache {
        /**
         * get treats a null return as a miss and starts a load.
         */
        Bitmap getBitmap(String url);

        /**
         * Called only from putInCache, with keys built by getCacheKey.
         */
        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener extends Response.ErrorListener {
        /** Called at once with the cached bitmap or null (isImmediate), then with the loaded one. */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    protected final RequestQueue mRequestQueue;
    protected final ImageCache mCache;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds an entry per key from the first startOrJoin until onLoaded, onFailed or cancel removes
     * it.
     */
    private final HashMap<String, Batch> mInFlight = new HashMap<>();

    /**
     * imageCache may be null; get and putInCache then skip caching.
     */
    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }

    /** Listener that shows the image, or a default / error resource, in the view. */
    public static ImageListener getImageListener(final android.widget.ImageView view, final int defaultImageResId,
                                                 final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A resource id of 0 means none, so the view keeps whatever it shows.
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // The immediate call on a cache miss carries a null bitmap, so the default
                // resource shows while loading.
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }
        };
    }

    public ImageContainer get(String requestUrl, ImageListener listener) {
        // Bounds of 0 leave the decoded size unbounded.
        return get(requestUrl, listener, 0, 0);
    }

    public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight) {
        // Example: url "a.png" with bounds 100 and 0 gives key "#W100#H0a.png", so each size of an
        // image is cached and batched apart.
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);
        Bitmap cached = mCache == null ? null : mCache.getBitmap(cacheKey);
        if (cached != null) {
            // A hit container has a null cache key, so its cancelRequest does nothing and it joins
            // no batch.
            ImageContainer container = new ImageContainer(cached, requestUrl, null, null);
            listener.onResponse(container, true);
            return container;
        }
        final ImageContainer container = new ImageContainer(null, requestUrl, cacheKey, listener);
        // This immediate call happens before any request is queued, so the listener can show a
        // placeholder first.
        listener.onResponse(container, true);
        startOrJoin(cacheKey, container, new RequestMaker() {
            @Override
            public Request<?> make(Response.Listener<Object> onLoaded, Response.ErrorListener onError) {
                // The bounds are captured from get's parameters; the URL comes from the container.
                return makeImageRequest(container.getRequestUrl(), maxWidth, maxHeight, onLoaded, onError);
            }
        });
        return container;
    }

    protected Request<?> makeImageRequest(String url, int maxWidth, int maxHeight,
                                          final Response.Listener<Object> onLoaded, Response.ErrorListener onError) {
        // Decodes as RGB_565 and adapts the Bitmap listener to an Object listener, so the batch
        // code can carry any data type.
        return new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onLoaded.onResponse(response);
            }
        }, maxWidth, maxHeight, Bitmap.Config.RGB_565, onError);
    }

    /** Makes the request of a batch, with the loader's listeners. */
    protected interface RequestMaker {
        Request<?> make(Response.Listener<Object> onLoaded, Response.ErrorListener onError);
    }

    /** Adds the container to the batch of its key, making and queueing the request when there is none yet. */
    protected void startOrJoin(final String cacheKey, BaseContainer container, RequestMaker maker) {
        // A running batch for the key takes the container, and no second request is made.
        Batch batch = mInFlight.get(cacheKey);
        if (batch != null) {
            batch.containers.add(container);
            return;
        }
        // The listeners close over the key, so the answer is routed back through mInFlight to the
        // whole batch rather than to one container.
        Request<?> request = maker.make(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                onLoaded(cacheKey, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFailed(cacheKey, error);
            }
        });
        batch = new Batch(request);
        batch.containers.add(container);
        // The batch is registered before queueing, so later callers for the key join it.
        mInFlight.put(cacheKey, batch);
        mRequestQueue.add(request);
    }

    /** Keeps a loaded image in the memory cache. */
    protected void putInCache(String cacheKey, Object data) {
        // Only Bitmap data is cached here; other data types pass through uncached.
        if (mCache != null && data instanceof Bitmap) {
            mCache.putBitmap(cacheKey, (Bitmap) data);
        }
    }

    private void onLoaded(String cacheKey, Object data) {
        // The cache is filled before delivery, so a get issued from a listener for the same key
        // finds the bitmap.
        putInCache(cacheKey, data);
        Batch batch = mInFlight.remove(cacheKey);
        // A missing batch means cancel already removed it, so nothing is delivered.
        if (batch == null) {
            return;
        }
        for (BaseContainer container : batch.containers) {
            // Every container in the batch receives the same data object.
            container.data = data;
            container.deliver(true);
        }
    }

    private void onFailed(String cacheKey, VolleyError error) {
        Batch batch = mInFlight.remove(cacheKey);
        if (batch == null) {
            return;
        }
        for (BaseContainer container : batch.containers) {
            // Every waiting container gets the same error.
            container.error = error;
            container.deliver(false);
        }
    }

    private void cancel(BaseContainer container) {
        // Only containers with a key reach this method, because cancelRequest checks for a null
        // key.
        Batch batch = mInFlight.get(container.cacheKey);
        if (batch != null) {
            // Removal is by identity, because BaseContainer does not override equals. The request
            // is cancelled only when its last container leaves, so the others sharing it still get
            // the answer.
            batch.containers.remove(container);
            if (batch.containers.isEmpty()) {
                batch.request.cancel();
                mInFlight.remove(container.cacheKey);
            }
        }
    }

    protected static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return "#W" + maxWidth + "#H" + maxHeight + url;
    }

    /**
     * One queued request and every container waiting on it.
     */
    private static class Batch {
        final Request<?> request;
        final List<BaseContainer> containers = new ArrayList<>();

        Batch(Request<?> request) {
            this.request = request;
        }
    }

    /** A load of one caller: its url, its data once loaded, and the way to cancel it. */
    protected abstract class BaseContainer {
        /**
         * Null until loaded, except for cache hits; error is set only on failure.
         */
        protected Object data;
        protected VolleyError error;
        protected final String requestUrl;
        protected final String cacheKey;

        protected BaseContainer(Object data, String requestUrl, String cacheKey) {
            this.data = data;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
        }

        /** Tells the caller's listener of the data (loaded) or of the error. */
        protected abstract void deliver(boolean loaded);

        /**
         * After delivery the batch is gone, so this is a no-op.
         */
        public void cancelRequest() {
            if (cacheKey != null) {
                cancel(this);
            }
        }

        public String getRequestUrl() {
            return requestUrl;
        }
    }

    public class ImageContainer extends BaseContainer {
        private final ImageListener mListener;

        public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, ImageListener listener) {
            super(bitmap, requestUrl, cacheKey);
            mListener = listener;
        }

        @Override
        protected void deliver(boolean loaded) {
            // A container built without a listener receives no delivery.
            if (mListener == null) {
                return;
            }
            if (loaded) {
                mListener.onResponse(this, false);
            } else {
                mListener.onErrorResponse(error);
            }
        }

        public Bitmap getBitmap() {
            // Null until loaded, or when the data is not a Bitmap.
            return data instanceof Bitmap ? (Bitmap) data : null;
        }
    }
}
