package com.cyvarix.next.data;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The main user interface to the dscache cache, handles all requests to get
 * or store data in the Android SQLite database
 */
public final class DSCacheInterface {

    static String TAG = DSCacheInterface.class.getName();

    /**
     * Pulls the items for the provided sectionId directly
     * out of the on device cache
     *
     * @param context   the application Context
     * @param sectionId the sectionId to search for
     * @return          an ArrayList of ContentItems which contains all of the data found
     * for the provided sectionId, each with its cached child items attached
     */
    public static ArrayList<ContentItem> PullContentFromCache(Context context, String sectionId) {
        // Loads the section's items and one level of their children. Only failures while reading
        // the top level are swallowed; an exception while loading children reaches the caller.
        ArrayList<ContentItem> contentItemList = new ArrayList<ContentItem>();
        Cursor cursor = null;

        try {

            cursor = DSCacheAccessHelper.getAllContentFromParent(context, sectionId);

            if (cursor != null) {
                contentItemList = DSContentObjectToDatabaseMapping.getContentItemsFromCursor(cursor);
            }

        } catch (Exception e) {
            // Any failure reading the top level returns the still-empty list, so an empty result
            // can mean either no cached items or a read error. The finally block still closes the
            // cursor.
            return contentItemList;
        } finally {
            close(cursor);
        }
        for (ContentItem contentItem : contentItemList) {
            Cursor cursor_child = null;
            try {
                // Children are the rows whose parent_id equals this item's content_id;
                // grandchildren are not loaded here.
                cursor_child = DSCacheAccessHelper.getAllContentFromParent(context, contentItem.get_content_id());

                ArrayList<ContentItem> childArrayList = DSContentObjectToDatabaseMapping
                        .getContentItemsFromCursor(cursor_child);
                contentItem.set_childContentItems(childArrayList
                        .toArray(new ContentItem[childArrayList.size()]));
            } finally {
                close(cursor_child);
            }
        }
        return contentItemList;
    }

    /**
     * Pulls a provided contentItem based on its id from the device cache
     *
     * @param context   the application Context
     * @param contentId the contentId to search for
     * @return the contentItem with the requested id, NULL if content_id not in cache
     */
    public static ContentItem PullContentItemFromCache(Context context,
                                                       String contentId) {
        return PullContentItemFromCache(context, contentId, null);
    }

    /**
     * Loads the item plus two levels of descendants, its children and their children. Returns null
     * when the id is not cached or when async is cancelled, so callers cannot tell those two cases
     * apart.
     */
    public static ContentItem PullContentItemFromCache(Context context,
                                                       String contentId, AsyncTask<?, ?, ?> async) {
        String childContentId = null;
        ArrayList<ContentItem> childArrayList = new ArrayList<ContentItem>();
        ContentItem newContentItem = null;
        Cursor cursor = null;
        try {
            cursor = DSCacheAccessHelper.getContentFromContentId(context, contentId);
            if (cursor != null && cursor.moveToFirst()) {

                newContentItem = DSContentObjectToDatabaseMapping.getContentItemFromCursor(cursor);
                // Closed early so only one cursor is open during the child queries; the later
                // close in finally is then a no-op because close skips closed cursors.
                close(cursor);
                childContentId = newContentItem.get_content_id();
                Cursor cursor_child = null;

                try {
                    cursor_child = DSCacheAccessHelper.getAllContentFromParent(context,childContentId);
                    if (cursor_child != null) {

                        childArrayList = DSContentObjectToDatabaseMapping.getContentItemsFromCursor(cursor_child);
                    }

                } finally {
                    close(cursor_child);
                }

                for (int i = 0; i < childArrayList.size(); i++) {
                    ArrayList<ContentItem> newChildArrayList = new ArrayList<ContentItem>();

                    try {
                        cursor_child = DSCacheAccessHelper.getAllContentFromParent(context, childArrayList.get(i).get_content_id());
                        if (cursor_child != null) {

                            newChildArrayList = DSContentObjectToDatabaseMapping.getContentItemsFromCursor(cursor_child);
                        }

                    } finally {
                        close(cursor_child);
                    }
                    // Cancellation is checked only after each grandchild query, so an item with no
                    // children is returned even when async is already cancelled.
                    if (async != null && async.isCancelled()) {
                        return null;
                    }
                    childArrayList.get(i).set_childContentItems(newChildArrayList.toArray(new ContentItem[newChildArrayList.size()]));
                }
                newContentItem.set_childContentItems(childArrayList.toArray(new ContentItem[childArrayList.size()]));


            }

        } finally {
            close(cursor);
        }
        return newContentItem;
    }

    /**
     * Loads the saved taxonomy from the device cache
     *
     * @param context the application Context
     * @return An ArrayList containing all the saved TaxonomyItems
     */
    public static ArrayList<TaxonomyItem> PullSavedTaxonomyFromCache(
            Context context) {
        ArrayList<TaxonomyItem> savedTaxonomyItems = new ArrayList<TaxonomyItem>();
        Cursor cursor = null;
        try {
            cursor = DSCacheAccessHelper.getAllTaxonomy(context);

            if (cursor != null) {
                savedTaxonomyItems = DSContentObjectToDatabaseMapping
                        .getTaxonomyItemArrayListFromCursor(cursor);
                // Turn on the saved flag for these items
                for (TaxonomyItem i : savedTaxonomyItems) {
                    // Every row read from the taxonomy table is returned marked as saved.
                    i.setSaved(true);
                }
            }
        } finally {
            close(cursor);
        }
        return savedTaxonomyItems;
    }

    /**
     * Retrieves all of the saved SectionItems
     *
     * @param context the application Context
     * @return an ArrayList containing all of the cached SectionItems
     */
    public static ArrayList<SectionItem> PullSectionsFromCache(Context context) {
        ArrayList<SectionItem> sectionItemList = new ArrayList<SectionItem>();
        Cursor cursor = null;
        try {
            cursor = DSCacheAccessHelper.getAllSections(context);
            if (cursor != null) {
                sectionItemList = DSContentObjectToDatabaseMapping
                        .getSectionItemArrayListFromCursor(cursor);
            }
        } finally {
            close(cursor);

        }
        return sectionItemList;
    }

    /**
     * Close the provided cursor. This method checks for and handles null or
     * already closed cursors
     *
     * @param cursor the Cursor object to close
     */
    private static void close(Cursor cursor) {
        // Null-safe and idempotent, so a cursor may be closed early and again in a finally block.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Stores provided ContentItems (and any child items they may have) to the
     * device cache
     *
     * @param context   the application Context
     * @param itemList  the new ContentItems to save
     * @param sectionId the sectionId to save them under
     * @param start     for pagination of data...
     * @param last_accessed last accessed to store
     */
    public static void storeContentArray(Context context,
                                         ArrayList<ContentItem> itemList, String sectionId, int start, long last_accessed) {
        // Replaces the cached items under sectionId. Old rows beyond the first start * 15 are
        // deleted, then itemList is upserted, then each item's children are stored recursively
        // under that item's content_id.
        ArrayList<String> idList = new ArrayList<String>();
        ArrayList<ContentItem> oldItems = new ArrayList<ContentItem>();

        // Load the items currently stored under this parent
        Cursor cursor = null;
        try {
            cursor = DSCacheAccessHelper.getAllContentFromParent(context,
                    sectionId);
            if (cursor != null) {
                oldItems = DSContentObjectToDatabaseMapping
                        .getContentItemsFromCursor(cursor);
            } else {
                // A null cursor returns before anything is deleted or stored, so the new items are
                // not saved in that case; a read error is passed on to the caller.
                return;
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            close(cursor);
        }

        // Set old items sequence to MAX and collect the ids of old items
        // beyond the pages kept (15 items per page) for deletion.
        for (int i = 0; i < oldItems.size(); i++) {

            ContentItem oldItem = oldItems.get(i);
            oldItem.setSequence(Integer.MAX_VALUE);
            // Example: start = 2 keeps old rows at positions 0 to 29 and deletes the rest; start =
            // 0 deletes every old row under this parent. Positions follow the cursor's order.
            int count = start * 15;
            if (i >= count) {
                // get_id() is the row _ID, matching the _ID IN (...) selection in
                // deleteContentForIdList.
                idList.add(oldItem.get_id());
            }

        }

        // Delete all items in the table with provided idList
        DSCacheStoreHelper.deleteContentForIdList(context, idList);

        // Store data in table
        DSCacheStoreHelper.storeContentArray(context,
                itemList.toArray(new ContentItem[itemList.size()]), sectionId);

        // Look for child items and store them as well, recursively
        for (ContentItem item : itemList) {

            if (item.get_childContentItems() != null
                    && item.get_childContentItems().length > 0) {
                ContentItem[] contentItems = item.get_childContentItems();
                // Children are stored with start 0, so all previously cached children of that item
                // are deleted first and then replaced.
                storeContentArray(
                        context,
                        new ArrayList<ContentItem>(Arrays
                                .asList(contentItems)), item.get_content_id(), 0, last_accessed );
            }
        }
    }

    /**
     * Stores the provided ContentItems as they belong to the provided sectionId
     *
     * @param context   the application Context
     * @param itemList  the ContentItems to save
     * @param sectionId the sectionId for this content
     * @param start     for pagination of data...
     * @param last_accessed  last accessed to store in
     */

    public static void storeSectionContentArray(Context context,
                                                ArrayList<ContentItem> itemList, String sectionId, int start, long last_accessed) {
        storeContentArray(context, itemList, sectionId, start, last_accessed);
        // Runs even when storeContentArray returned early without storing, so the access time can
        // advance with no new content.
        DSCacheStoreHelper.updateSectionAccessed(context, sectionId,
				last_accessed);

    }

    /**
     * Updates the master SectionItems dataset to the provided list
     *
     * @param context         the application Context
     * @param sectionItemList the ArrayList of new SectionItems
     */
    public static void updateSectionTable(Context context,
                                          ArrayList<SectionItem> sectionItemList) {
        SectionItem[] sectionArray = sectionItemList
                .toArray(new SectionItem[sectionItemList.size()]);
        ArrayList<String> sectionIdList = DSCacheStoreHelper
                .updateSectionsArray(context, sectionArray);
		// Only ids that were written successfully are kept, so a section whose write failed is
		// deleted here. If no write succeeded the list is empty and nothing is deleted.
		DSCacheStoreHelper.deleteSectionsNotInIdList(context, sectionIdList);
    }
}
