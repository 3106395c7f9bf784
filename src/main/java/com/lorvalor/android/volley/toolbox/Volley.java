/*
 * Builds a RequestQueue backed by a disk cache in a "volley" folder under the app's cache
 * directory and by a BasicNetwork over a HurlStack. The queue is started before it is returned, so
 * callers add requests to it directly.
 */
package com.lorvalor.android.volley.toolbox;

import android.content.Context;

import com.lorvalor.android.volley.Cache;
import com.lorvalor.android.volley.RequestQueue;

import java.io.File;

/** Makes a started request queue with a disk cache in the app's cache folder. */
public class Volley {

    private static final String DEFAULT_CACHE_DIR = "volley";

    public static RequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }

    /** The served Volley's disk cache, with this layer's entries. */
    private static class DiskBasedCache extends com.android.volley.toolbox.DiskBasedCache implements Cache {
        DiskBasedCache(File rootDirectory) {
            super(rootDirectory);
        }

        @Override
        public synchronized Cache.Entry get(String key) {
            // Adapts the underlying library's entry to this layer's Cache.Entry type, so the queue
            // can read it through its own Cache interface.
            return Cache.Entry.from(super.get(key));
        }

        @Override
        public synchronized void put(String key, Cache.Entry entry) {
            super.put(key, entry);
        }

        @Override
        public void markRefreshNeeded(String key) {
            // Passing true asks the underlying cache to expire the entry fully rather than remove
            // it, so it is no longer served as fresh.
            invalidate(key, true);
        }
    }
}
