package com.cyvarix.next.data;

import com.cyvarix.next.data.dataobjects.ContentItem;

import java.util.ArrayList;

/**
 * Callbacks for content feed results.
 */
public interface DSCallbacks {

    /**
     * Called when a feed of {@link ContentItem} was received.
     *
     * @param result      the newly received ContentItems
     * @param contentId   the ID of the parent {@link ContentItem} that was just parsed
     * @param extraObject an extra object to pass through the callback
     */
    void onContentItemsReceived(ArrayList<ContentItem> result, String contentId, Object extraObject);

    /**
     * Called when a complete feed of {@link ContentItem} was received.
     *
     * @param result      the full feed of ContentItems which were parsed
     * @param contentId   the ID of the parent {@link ContentItem} that was just parsed
     * @param extraObject an extra object to pass through the callback
     */
    void onContentItemsComplete(ArrayList<ContentItem> result, String contentId, Object extraObject);
}
