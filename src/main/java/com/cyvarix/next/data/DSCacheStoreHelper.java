package com.cyvarix.next.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;

import java.util.ArrayList;

/**
 * Helper class for storing data in the cache
 */
public class DSCacheStoreHelper {

    private static final String TAG = DSCacheStoreHelper.class.getSimpleName();

    /**
     * Delete Content items from CONTENTDEFS, for given array of ids
     *
     * @param context    application {@link android.content.Context}
     * @param contentIds list of ids for deleting
     * @return value fo number of deleted items
     */
    public static long deleteContentForIdList(Context context,
                                              ArrayList<String> contentIds) {

        // An empty list returns 0 without querying, since an empty IN () list is not valid SQL.
        long countDeleted = 0;
        int size = contentIds.size();

        if (size == 0)
            return 0;

        // Convert items to delete to an array for use in selection argument
        String[] selectionArgs = contentIds.toArray(new String[size]);

        // Create "IN" selection string
        StringBuilder where = new StringBuilder(size * 2);
        // Builds one placeholder per id; for example, three ids give "?,?,?". The ids are bound as
        // selection arguments, not concatenated into the SQL.
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                where.append(",");
            }
            where.append("?");
        }
        // Delete from items table
        countDeleted += context.getContentResolver().delete(
                DSCacheContentProviderDefs.ContentDefs.CONTENT_URI,
                DSCacheContentProviderDefs.ContentDefs._ID + " IN (" + where.toString() + ")",
                selectionArgs);

        return countDeleted;
    }

    /**
     * Delete ContentItem for with passed contentId and parentId
     *
     * @param context   application {@link android.content.Context}
     * @param contentId content_id for deleting
     * @param parent_id id of parent for content
     * @return number of deleted items
     */
    public static int deleteContentItem(Context context, String contentId,
                                        Integer parent_id) {

        // parent_id must not be null, because toString() on it throws NullPointerException.
        return context.getContentResolver().delete(
                DSCacheContentProviderDefs.ContentDefs.CONTENT_URI,
                "id=? AND parent_id=?",
                new String[]{contentId, parent_id.toString()});
    }

    /**
     * Delete Content items from CONTENTDEFS, for given parentId
     *
     * @param context application {@link android.content.Context}
     * @param parentId id of parent for deleting
     * @return value of number of deleted items
     */
    public static long deleteContentUnderParent(Context context, String parentId) {

        long countDeleted = 0;

        // Delete from items table
        countDeleted += context.getContentResolver().delete(
                DSCacheContentProviderDefs.ContentDefs.CONTENT_URI,
                "parent_id=?", new String[]{parentId});

        return countDeleted;
    }

    /**
     * Delete SectionIds items from SectionsDefs, for given array of ids
     *
     * @param context    application {@link android.content.Context}
     * @param sectionIds list for section ids for deleting
     * @return value of number of deleted items
     */
    public static long deleteSectionsNotInIdList(Context context,
                                                 ArrayList<String> sectionIds) {

        long countDeleted = 0;
        int size = sectionIds.size();

        // An empty keep-list returns 0 and deletes nothing. Otherwise every section whose id is
        // absent from sectionIds is removed, and observers are notified.
        if (size == 0)
            return 0;
        // Convert items to delete to an array for use in selection argument
        String[] selectionArgs = sectionIds.toArray(new String[size]);

        // Create "IN" selection string
        StringBuilder where = new StringBuilder(size * 2);
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                where.append(",");
            }
            where.append("?");
        }

        // Delete from section table
        countDeleted += context.getContentResolver().delete(
                DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI,
                "id NOT IN (" + where.toString() + ")",
                selectionArgs);

        return countDeleted;
    }


    public static long deleteTaxonomy(Context context, String taxonomy) {

        long countDeleted = 0;
        countDeleted += context.getContentResolver().delete(
                DSCacheContentProviderDefs.TaxonomyDefs.CONTENT_URI,
                "Id=?", new String[]{taxonomy});
        Log.i("zl", "deleteTaxonomy " + countDeleted);
        return countDeleted;
    }

    /**
     * Store a global variable key-value pair in the global preferences table.
     *
     * @param key   key name of the global var
     * @param value value of the global var
     * @return number of updated rows, 1 if a new row was inserted, -1 on error
     */
    public static int setGlobalPrefValue(Context context, String key,
                                         String value) {

        // The return value is -1 if the URI is rejected, 0 if neither the update nor the insert
        // took effect, 1 after an insert, and otherwise the updated row count.
        int rowCount = -1;
        final ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);

        // Attempt to update record
        try {

            // The update runs first and an insert happens only when no row matched, so each key
            // keeps a single row.
            rowCount = context
                    .getApplicationContext()
                    .getContentResolver()
                    .update(DSCacheContentProviderDefs.GlobalPreferenceDefs.CONTENT_URI,
                            values, "key=?",
                            new String[]{key});

            // If no rows were updated, insert new record
            if (rowCount < 1) {
                Uri newRow = context
                        .getApplicationContext()
                        .getContentResolver()
                        .insert(DSCacheContentProviderDefs.GlobalPreferenceDefs.CONTENT_URI,
                                values);
                if (newRow != null) {
                    // rowCount is 0 at this point, so a successful insert reports 1.
                    ++rowCount;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e(TAG, ":: URI is incorrect inside 'setGlobalPrefValue()'");
        }
        return rowCount;
    }

    /**
     * Stores ArrayList of ContentItems using the database ContentProvider
     *
     * @param context  a valid Context object
     * @param itemList an ArrayList of ContentItems to save
     */
    public static void storeContentArray(Context context,
                                         ArrayList<ContentItem> itemList) {
        for (ContentItem contentItem : itemList) {
            // The -1 parent becomes the string "-1", so these items are stored with parent_id
            // "-1".
            storeContentItem(context, contentItem, -1);
        }
    }

    /**
     * Stores array of provided ContentItems as they belong to the provided
     * sectionId
     *
     * @param context       a valid Context object
     * @param contentArray  the ContentItems to store
     * @param parentContentId the sectionId for the ContentItems
     */
    public static void storeContentArray(Context context,
                                         ContentItem[] contentArray, String parentContentId) {
        for (ContentItem item : contentArray) {
            DSCacheStoreHelper.storeContentItem(context, item, parentContentId);
        }
    }

    /**
     * Stores single ContentItem in the cloaks cache
     *
     * @param context     a valid Context object
     * @param contentItem is a ContentItem to save
     * @param parentId    parent Id to store under
     * @return boolean success or failure
     */
    public static boolean storeContentItem(Context context,
                                           ContentItem contentItem, Integer parentId) {

        // String.valueOf on an Integer resolves to the Object overload, so a null parentId becomes
        // the string "null", not a null parent.
        return storeContentItem(context, contentItem, String.valueOf(parentId));

    }

    /**
     * Upserts one row keyed on (content_id, parent_id), so the same content_id can be cached once
     * per parent. Returns false for a null context or item, or when the insert yields no row.
     */
    public static boolean storeContentItem(Context context, ContentItem contentItem, String parentId) {

        if (context == null || contentItem == null) {
            return false;
        }

        // Save parentId to item
        if (parentId != null) {
            // A null parentId leaves the item's existing parent_id in the stored values.
            contentItem.setParent_id(parentId);
        }
        ContentValues values = DSContentObjectToDatabaseMapping.getDBValuesForContentItem(contentItem);

        String rowParentId = values.getAsString("parent_id");
        int updatedRowCount = context
                .getContentResolver()
                .update(DSCacheContentProviderDefs.ContentDefs.CONTENT_URI,
                        values, rowParentId != null ? "id=? AND parent_id=?" : "id=? AND parent_id IS NULL",
                        rowParentId != null ? new String[]{contentItem.get_content_id(), rowParentId}
                                : new String[]{contentItem.get_content_id()});

        if (updatedRowCount == 0) {
            Uri newRow = context.getContentResolver().insert(
                    DSCacheContentProviderDefs.ContentDefs.CONTENT_URI,
                    values);
            if (newRow == null || newRow == Uri.EMPTY) {
                return false;
            }
        }

        return true;

    }

    /**
     * Saves provided TaxonomyItem to cache device if it does not already exist
     *
     * @param context      a valid Context object
     * @param taxonomyItem to save
     * @return boolean OK or fail
     */
    public static boolean storeTaxonomyItem(Context context,
                                            TaxonomyItem taxonomyItem) {

        // Upsert keyed on the Id column: an existing row is overwritten, not skipped.
        ContentValues values = DSContentObjectToDatabaseMapping.getDBValuesForTaxonomyItem(taxonomyItem);

        int updatedRowCount = context
                .getContentResolver()
                .update(DSCacheContentProviderDefs.TaxonomyDefs.CONTENT_URI,
                        values, "Id=?",
                        new String[]{taxonomyItem.getId()});
        Log.i("zl", "storeTaxonomyItem " + updatedRowCount);
        if (updatedRowCount == 0) {
            Uri newRow = context.getContentResolver().insert(
                    DSCacheContentProviderDefs.TaxonomyDefs.CONTENT_URI,
                    values);
            Log.i("zl", "newRow " + newRow);
            if (newRow == null || newRow == Uri.EMPTY) {
                return false;
            }
        }

        return true;
    }

    /**
     * Updates last accessed time value
     *
     * @param context      a valid Context object
     * @param laseAccessed last accessed time value
     * @return number of updated rows
     */
    public static int updateSectionAccessed(Context context, String sectionId,
                                            long laseAccessed) {

        // Uses the no-notification URI, so observers of the sections table are not told about
        // access-time changes.
        ContentValues values = new ContentValues();

        values.put("last_accessed", laseAccessed);
        int rowCount = context.getContentResolver().update(
                DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI_NO_NOTIFICATION,
                values, "id=?", new String[]{sectionId});

        // If no rows were updated, insert new record
        if (rowCount == 0) {
            // id is added only for the insert, so the update never rewrites the key. The inserted
            // row holds only id and last_accessed, and 0 is still returned.
            values.put("id", sectionId);
            context.getContentResolver()
                    .insert(DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI_NO_NOTIFICATION,
                            values);

        }
        return rowCount;
    }

    /**
     * Updates the layoutTable for a section
     *
     * @param context             a valid Context object
     * @param sectionId           the id of the section (primary key for section table)
     * @param sectionLayoutTable  the string values returned from the feed
     * @return the number of rows updated
     */
    public static int updateSectionLayout(Context context, String sectionId,
                                          String sectionLayoutTable) {
        ContentValues values = new ContentValues();

        values.put("layout_table", sectionLayoutTable);
        int rowCount = context.getContentResolver().update(
                DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI_NO_NOTIFICATION,
                values, "id=?", new String[]{sectionId});

        // If no rows were updated, insert new record
        if (rowCount == 0) {
            // Same upsert as updateSectionAccessed: an inserted row holds only id and
            // layout_table, and 0 is returned.
            values.put("id", sectionId);
            context.getContentResolver()
                    .insert(DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI_NO_NOTIFICATION,
                            values);

        }
        return rowCount;
    }

    /**
     * Storing array of updated section ids to cache.
     *
     * @param context application {@link android.content.Context}
     * @param sectionItems store items to db
     * @return ids of the sections that were inserted/updated
     */
    public static ArrayList<String> updateSectionsArray(Context context,
                                                        SectionItem[] sectionItems) {

        ContentValues values;
        int numberOfRowsUpdated;
        // Collects only the ids whose update or insert took effect; updateSectionTable deletes
        // every section missing from this list.
        ArrayList<String> updatedSectionsIds = new ArrayList<String>();

        for (int i = 0; i < sectionItems.length; i++) {

            values = DSContentObjectToDatabaseMapping
                    .getDBValuesForSectionItem(sectionItems[i]);

            String selection = "id = ?";
            String sectionItemId = String.valueOf(sectionItems[i].getId());

            String[] selectionArgs = {sectionItemId};

            Uri mCurrentSectionUri = DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI;

            Uri insertedSectionItemUri = null;

            try {
                numberOfRowsUpdated = context.getContentResolver().update(
                        mCurrentSectionUri, values, selection, selectionArgs);

                if (numberOfRowsUpdated == 0) {
                    insertedSectionItemUri = context
                            .getContentResolver()
                            .insert(DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI,
                                    values);
                }

                if ((numberOfRowsUpdated > 0) || (insertedSectionItemUri != null)) {
                    updatedSectionsIds.add(sectionItemId);
                }

            } catch (IllegalArgumentException e) {
                // A rejected URI skips only this item. Its id is left out of the result, so
                // updateSectionTable will delete that section.
                Log.e(TAG, ":: URI is incorrect inside 'updateSectionsArray()'");
            }
        }
        return updatedSectionsIds;
    }
}
