// Stand-in for the video player SDK's catalog with offline downloads (the video service can't be had here): it finds
// a video by id as Catalog finds one by reference id (at system property "video.catalog.url"); it keeps the download
// settings and listeners, and downloads nothing.
package com.brightcove.player.edge;

import android.content.Context;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.offline.MediaDownloadable;

import java.util.ArrayList;
import java.util.List;

public class OfflineCatalog extends Catalog {
    private final List<MediaDownloadable.DownloadEventListener> downloadListeners = new ArrayList<>();
    private boolean mobileDownloadAllowed;
    private boolean meteredDownloadAllowed;
    private boolean roamingDownloadAllowed;

    public OfflineCatalog(Context context, EventEmitter eventEmitter, String account, String policy) {
        super(eventEmitter, account, policy);
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        find(videoId, listener);
    }

    public void setMobileDownloadAllowed(boolean allowed) {
        mobileDownloadAllowed = allowed;
    }

    public void setMeteredDownloadAllowed(boolean allowed) {
        meteredDownloadAllowed = allowed;
    }

    public void setRoamingDownloadAllowed(boolean allowed) {
        roamingDownloadAllowed = allowed;
    }

    public boolean isMobileDownloadAllowed() {
        return mobileDownloadAllowed;
    }

    public void addDownloadEventListener(MediaDownloadable.DownloadEventListener listener) {
        downloadListeners.add(listener);
    }

    public void removeDownloadEventListener(MediaDownloadable.DownloadEventListener listener) {
        downloadListeners.remove(listener);
    }

    public static class Builder {
        private final Context context;
        private final EventEmitter eventEmitter;
        private final String account;
        private String policy;
        private String baseUrl;

        public Builder(Context context, EventEmitter eventEmitter, String account) {
            this.context = context;
            this.eventEmitter = eventEmitter;
            this.account = account;
        }

        public Builder setPolicy(String policy) {
            this.policy = policy;
            return this;
        }

        /** Kept; the stand-in asks the catalog of its system property instead. */
        public Builder setBaseURL(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public OfflineCatalog build() {
            return new OfflineCatalog(context, eventEmitter, account, policy);
        }
    }
}
