/*
 * Extends ImageLoader so that one load can give either a still Bitmap or a GIF Movie. get looks in
 * the bitmap cache first, then the movie cache. A hit goes to the listener at once. On a miss the
 * listener first gets an empty container. get then passes the key and container to startOrJoin
 * with a factory for an AnimatedImageRequest. That request decodes while holding the shared decode
 * lock. putInCache adds each Movie to the movie cache on top of the base caching.
 */
package com.lorvalor.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.Movie;

import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.ParseError;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.Response;

/**
 * An image loader that also loads animated GIFs: a container's data is a {@link Bitmap} or, for a GIF, a
 * {@link Movie}. Bitmaps are kept in the ImageCache, movies in the MovieCache (either may be null: no memory cache).
 */
public class AnimatedImageLoader extends ImageLoader {

    /** The memory cache of decoded animations. */
    public interface MovieCache {
        Movie getMovie(String url);

        void putMovie(String url, Movie movie);
    }

    public interface AnimatedImageListener extends Response.ErrorListener {
        /** Called at once with cached data or none (isImmediate), then with the loaded data. */
        void onResponse(AnimatedImageContainer response, boolean isImmediate);
    }

    private final MovieCache mMovieCache;

    public AnimatedImageLoader(RequestQueue queue, ImageCache imageCache, MovieCache movieCache) {
        super(queue, imageCache);
        mMovieCache = movieCache;
    }

    public AnimatedImageContainer get(String requestUrl, AnimatedImageListener listener) {
        return get(requestUrl, listener, 0, 0, Request.Priority.NORMAL);
    }

    public AnimatedImageContainer get(String requestUrl, AnimatedImageListener listener, int maxWidth, int maxHeight) {
        return get(requestUrl, listener, maxWidth, maxHeight, Request.Priority.NORMAL);
    }

    public AnimatedImageContainer get(final String requestUrl, AnimatedImageListener listener, final int maxWidth,
                                      final int maxHeight, final Request.Priority priority) {
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);
        // The movie cache is asked only when the bitmap cache is absent or misses. Either cache
        // may be null.
        Object cached = mCache == null ? null : mCache.getBitmap(cacheKey);
        if (cached == null && mMovieCache != null) {
            cached = mMovieCache.getMovie(cacheKey);
        }
        if (cached != null) {
            // A hit's container gets no cache key, because no request is started for it.
            AnimatedImageContainer container = new AnimatedImageContainer(cached, requestUrl, null, listener);
            // isImmediate is true because this call happens on the caller's thread, before get
            // returns.
            listener.onResponse(container, true);
            return container;
        }
        AnimatedImageContainer container = new AnimatedImageContainer(null, requestUrl, cacheKey, listener);
        // The listener hears at once even on a miss, with getData null. It hears again through
        // deliver when the load ends.
        listener.onResponse(container, true);
        startOrJoin(cacheKey, container, new RequestMaker() {
            @Override
            public Request<?> make(Response.Listener<Object> onLoaded, Response.ErrorListener onError) {
                AnimatedImageRequest request = new AnimatedImageRequest(requestUrl, onLoaded, maxWidth, maxHeight, onError);
                request.setPriority(priority);
                return request;
            }
        });
        return container;
    }

    /**
     * Loads the base loader starts itself also use AnimatedImageRequest, so they may yield a Movie
     * too. Unlike get, these set no priority.
     */
    @Override
    protected Request<?> makeImageRequest(String url, int maxWidth, int maxHeight, Response.Listener<Object> onLoaded,
                                          Response.ErrorListener onError) {
        return new AnimatedImageRequest(url, onLoaded, maxWidth, maxHeight, onError);
    }

    @Override
    protected void putInCache(String cacheKey, Object data) {
        // The base caching runs first for every result. A Movie is then also added to the movie
        // cache when there is one, so a later get finds it on its second lookup.
        super.putInCache(cacheKey, data);
        if (mMovieCache != null && data instanceof Movie) {
            mMovieCache.putMovie(cacheKey, (Movie) data);
        }
    }

    public class AnimatedImageContainer extends BaseContainer {
        private final AnimatedImageListener mListener;

        AnimatedImageContainer(Object data, String requestUrl, String cacheKey, AnimatedImageListener listener) {
            super(data, requestUrl, cacheKey);
            mListener = listener;
        }

        @Override
        protected void deliver(boolean loaded) {
            // A container built with a null listener delivers nothing.
            if (mListener == null) {
                return;
            }
            // On success the container goes out again with isImmediate false; on failure the
            // container's error goes to the error listener.
            if (loaded) {
                mListener.onResponse(this, false);
            } else {
                mListener.onErrorResponse(error);
            }
        }

        /** The loaded image: a Bitmap, a Movie for an animated GIF, or null while loading. */
        public Object getData() {
            return data;
        }
    }

    /** Loads a bitmap, or a Movie when the answer is a GIF. */
    @ImageRequestMarker
    static class AnimatedImageRequest extends Request<Object> {
        private final Response.Listener<Object> mListener;
        private final int mMaxWidth;
        private final int mMaxHeight;

        AnimatedImageRequest(String url, Response.Listener<Object> listener, int maxWidth, int maxHeight,
                             Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            mListener = listener;
            mMaxWidth = maxWidth;
            mMaxHeight = maxHeight;
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            // Holding ImageDecoder.DECODE_LOCK means this decode never runs at the same time as
            // any other code that takes the same lock.
            synchronized (ImageDecoder.DECODE_LOCK) {
                try {
                    byte[] data = ImageDecoder.bytesOf(response);
                    Object image = null;
                    // GIF bytes are tried as a Movie first. If that decode returns null, the same
                    // bytes fall through to the bitmap decode and yield a still image.
                    if (ImageDecoder.isGif(data)) {
                        image = ImageDecoder.decodeMovie(data);
                    }
                    if (image == null) {
                        image = ImageDecoder.decodeBitmap(data, mMaxWidth, mMaxHeight, Bitmap.Config.ARGB_8888);
                    }
                    // Neither decoder produced an image, so the result is a ParseError that
                    // carries the network response.
                    if (image == null) {
                        return Response.error(new ParseError(response));
                    }
                    // The cache entry is built from the response's HTTP headers, so Volley caches
                    // the image as those headers allow.
                    return Response.success(image, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception | OutOfMemoryError e) {
                    return Response.error(new ParseError(e));
                }
            }
        }

        @Override
        protected void deliverResponse(Object response) {
            // With a null listener the decoded result is simply not handed on.
            if (mListener != null) {
                mListener.onResponse(response);
            }
        }
    }
}
