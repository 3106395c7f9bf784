package com.sollario.downloads.interfaces;

import com.android.volley.Cache;
import com.sollario.downloads.components.BaseError;

/**
 * Listeners of the download queue.
 */
public class Listeners {

    /**
     * Told when a download is queued, done (from the cache or the network) or failed.
     */
    public interface DownloadListener {
        void onAddedToDownloadQueue();

        void onSuccess(String url, boolean fromCache, Cache.Entry entry);

        void onFailure(String url, BaseError error);
    }

    /**
     * Told when the connection turns slow or recovers.
     */
    public interface NetworkListener {
        void networkSlow(boolean isSlow);
    }
}
