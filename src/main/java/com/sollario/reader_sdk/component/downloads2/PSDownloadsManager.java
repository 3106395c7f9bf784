package com.sollario.reader_sdk.component.downloads2;

import android.content.Context;

import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.downloads.interfaces.Listeners;
import com.sollario.reader_sdk.component.content.ContentOptions;

/**
 * Downloads a file of the newsstand (a feed such as the publication groups) through the download
 * queue: its cache answers unless the options ask for the network first, and the listener gets
 * the response as a cache entry.
 */
public class PSDownloadsManager {

    public void download(Context context, String url, ContentOptions options, Listeners.DownloadListener listener) {
        RequestQueueSingleton queue = RequestQueueSingleton.getInstance();
        queue.initaliseMeOnce(context.getApplicationContext(), context.getCacheDir().getAbsolutePath());
        boolean forceNetwork = options != null && !"cache_only".equals(options.cacheStrategy)
                && !"prefer_cache".equals(options.cacheStrategy);
        queue.download(url, forceNetwork, listener);
    }
}
