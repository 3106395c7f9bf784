/*
 * Holds a snapshot of saved item ids for one section, loaded at construction. isSaved answers from
 * that snapshot until repopulate reloads it from the cache helper.
 */
package com.cyvarix.next.util;

import android.content.Context;

import com.cyvarix.next.data.DSCacheAccessHelper;

import java.util.HashSet;

public class SavedItemCache {

    private Context context;
    private Integer sectionId;
    private HashSet<String> cache;

    public SavedItemCache(Context context, Integer sectionId) {
        this.context = context;
        this.sectionId = sectionId;
        repopulate();
    }

    public boolean isSaved(String articleId) {
        return cache.contains(articleId);
    }

    public void repopulate() {
        cache = DSCacheAccessHelper.getItemIdsForSection(context, sectionId);
    }
}
