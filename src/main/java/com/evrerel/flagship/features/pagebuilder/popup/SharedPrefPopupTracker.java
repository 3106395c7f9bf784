/*
 * Records which page-builder popups have already been shown by storing, in a private preferences
 * file, a string set of popup ids for each page key. The key is the page checksum when there is
 * one; otherwise it is "page#" + name + "lmt#" + last-modified value. isPopupShown reads the set
 * for the current key. setPopupShown adds the id and first deletes every "page#" + name + "lmt#"
 * entry for that page, so sets recorded for earlier last-modified values of the same page are
 * removed.
 */
package com.evrerel.flagship.features.pagebuilder.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A simple {@link PopupTracker} implementation using shared preferences.
 *
 */
public class SharedPrefPopupTracker implements PopupTracker {

    private static final String PREF_NAME = "SharedPrefPopupTracker";
    public static final String PAGE_PREFIX = "page#";

    private final SharedPreferences preferences;

    public SharedPrefPopupTracker(Context context) {
        this(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
    }

    public SharedPrefPopupTracker(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean isPopupShown(PageBuilderAPIResponse pageBuilderResponse, String popupId) {
        Set<String> popupIds = preferences.getStringSet(makeKey(pageBuilderResponse), new HashSet<String>());
        return popupIds.contains(popupId);
    }

    @Override
    public void setPopupShown(PageBuilderAPIResponse pageBuilderResponse, String popupId) {
        String key = makeKey(pageBuilderResponse);
        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> popupIds = new HashSet<>(preferences.getStringSet(key, new HashSet<String>()));
        popupIds.add(popupId);

        cleanUp(pageBuilderResponse, preferences);

        // This put is applied after cleanUp's removals, so the current key ends up as the only
        // last-modified entry for this page.
        preferences.edit().putStringSet(key, popupIds).apply();
    }

    /**
     * Removes all entries stored under this page's name and last modified timestamp keys.
     */
    private void cleanUp(PageBuilderAPIResponse pageBuilderResponse, SharedPreferences preferences) {
        final List<String> expiredPopups = new ArrayList<>();
        // Matching keys are collected first and then removed through one editor, not while
        // iterating getAll().
        Set<String> keys = preferences.getAll().keySet();
        String pagePrefix = PAGE_PREFIX + pageBuilderResponse.getName() + "lmt#";
        for (String key : keys) {
            if (key.startsWith(pagePrefix)) {
                expiredPopups.add(key);
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : expiredPopups) {
            editor.remove(key);
        }
        editor.apply();
    }

    private String makeKey(PageBuilderAPIResponse pageBuilderResponse) {
        // Entries stored under checksum keys are never matched by cleanUp's prefix, so they are
        // not cleaned up.
        return !TextUtils.isEmpty(pageBuilderResponse.getChecksum())
                ? pageBuilderResponse.getChecksum()
                : PAGE_PREFIX + pageBuilderResponse.getName() + "lmt#" + pageBuilderResponse.getLastModified();
    }

}
