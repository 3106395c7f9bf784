/*
 * Holds a list of live blog feed items and a last-updated time string, fixed at construction and
 * read back through getters.
 */
package com.lorvalor.android.androidlive.cache.model;

import com.lorvalor.android.androidlive.liveblog.model.LiveBlogFeed;

import java.util.List;

public class LiveBlogCache {
    private String lastUpdatedTimeOfLiveBlog;
    private List<LiveBlogFeed.LiveBlogFeedItem> liveBlogFeedItems;


    /**
     * Stores the list reference as given, so later changes the caller makes to that list show
     * through getLiveBlogFeedItems.
     */
    public LiveBlogCache(List<LiveBlogFeed.LiveBlogFeedItem> liveBlogFeedItems, String lastUpdatedTimeOfLiveBlog) {
        this.liveBlogFeedItems = liveBlogFeedItems;
        this.lastUpdatedTimeOfLiveBlog = lastUpdatedTimeOfLiveBlog;
    }

    public String getLastUpdatedTimeOfLiveBlog() {
        return lastUpdatedTimeOfLiveBlog;
    }

    public List<LiveBlogFeed.LiveBlogFeedItem> getLiveBlogFeedItems() {
        return liveBlogFeedItems;
    }
}
