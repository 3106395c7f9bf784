/*
 * Holds one request queue and one image loader for the whole process. getInstance builds both on
 * its first call and returns the same pair after that. The loader keeps its bitmaps in an
 * LruCache. The cache's limit and its entry sizes are both counted in kilobytes, which keeps it
 * within an eighth of the heap the runtime allows.
 */
package com.ixrovex.universalnews.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.Volley;

/**
 * The one request queue of the app's screens and its image loader, with a memory cache of an eighth of the heap.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        // Uses the application context so the long-lived queue does not keep an activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // For example, a maxMemory of 256 MB is 262144 KB, and an eighth of that gives a 32768 KB
        // limit.
        final int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheKb) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counts in KB to match the limit; a 1000x1000 ARGB_8888 bitmap is 4000000
                    // bytes and counts as 3906.
                    return bitmap.getByteCount() / 1024;
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized so that two threads making the first call cannot build two queues.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
