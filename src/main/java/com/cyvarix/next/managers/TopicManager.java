/*
 * Keeps followed topics in a map keyed by topic id. The map is filled from the disk cache on
 * creation and kept in step with it: follow and unfollow write to the cache first and change the
 * map only if that write succeeds. getFollowedTopics returns a sorted copy, so callers can change
 * the list without touching the map.
 */
package com.cyvarix.next.managers;

import android.content.Context;

import com.cyvarix.next.data.DSCacheInterface;
import com.cyvarix.next.data.DSCacheStoreHelper;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TopicManager {
    private static TopicManager mInstance = null;
    /**
     * One entry per id, so following the same id twice replaces the earlier item.
     */
    private HashMap<String, TaxonomyItem> mFollowedTopics = new HashMap<>();
    private static Context mContext;

    private TopicManager(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        repopulate();
    }

    public static TopicManager getInstance(Context context) {
        synchronized (TopicManager.class) {
            if (mInstance == null) {
                mInstance = new TopicManager(context);
            }
            mContext = context.getApplicationContext();
            return mInstance;
        }
    }

    private void repopulate() {
        if (mContext != null) {
            // Runs only from the constructor and only adds entries, so it needs a non-null context
            // at first creation.
            ArrayList<TaxonomyItem> cacheTopic = DSCacheInterface.PullSavedTaxonomyFromCache(mContext);
            for (TaxonomyItem topicItem : cacheTopic) {
                mFollowedTopics.put(topicItem.getId(), topicItem);
            }
        }
    }

    public boolean follow(TaxonomyItem item) {
        synchronized (this) {
            boolean toRet = false;
            if (mContext != null && item != null) {
                toRet = DSCacheStoreHelper.storeTaxonomyItem(mContext, item);
                if (toRet) {
                    mFollowedTopics.put(item.getId(), item);
                }
            }
            return toRet;

        }
    }

    public ArrayList<TaxonomyItem> getFollowedTopics() {
        synchronized (this) {
            // A fresh list ordered by TopicFollowedDateComparator. The map itself has no order.
            ArrayList<TaxonomyItem> toRet = new ArrayList<>(mFollowedTopics.values());
            Collections.sort(toRet, TaxonomyItem.TopicFollowedDateComparator);
            return toRet;
        }
    }

    public synchronized boolean isFollowed(TaxonomyItem item) {
        // Returns false when the item or the context is null, even if the map holds that id.
        if (mContext != null && item != null) {
            return mFollowedTopics.containsKey(item.getId());
        } else {
            return false;
        }
    }

    public synchronized boolean unfollow(TaxonomyItem item) {
        boolean toRet = false;
        if (mContext != null && item != null) {
            // Success means at least one cache row was deleted, and only then is the id dropped
            // from the map.
            toRet = DSCacheStoreHelper.deleteTaxonomy(mContext, item.getId()) > 0;
            if (toRet) {
                mFollowedTopics.remove(item.getId());
            }
        }
        return toRet;
    }
}
