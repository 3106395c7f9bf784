package com.ixrovex.universalnews;

import com.cyvarix.next.data.dataobjects.ContentItem;

import java.util.ArrayList;

/**
 *  A listener that gets notified with content items on completion
 */
public interface ContentItemListener {

    /**
     *  To be notified when an array of ContentItems (articles) are related to a section item
     *  are retrieved.
     *
     * @param contentItemArrayList
     * The array of ContentItems (articles).
     *
     * @param sectionId
     * The section Id for the section item for which the ContentItems (articles) related to.
     */
    public void onContentItemsReceived(ArrayList<ContentItem> contentItemArrayList, String sectionId);
}
