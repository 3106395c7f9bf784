/*
 * Wraps ContentResolver queries against the cache provider's content, sections, taxonomy and
 * global-preference tables. Methods that return a Cursor hand it to the caller, who must close it.
 * The other methods read one column from the first matching row and close their cursor in a
 * finally block through close. On no match or a caught error they return a fallback: -1 for the
 * last-accessed time, an empty string for text values, and whatever ids were gathered for the id
 * set.
 */
package com.cyvarix.next.data;

import android.content.Context;
import android.database.Cursor;

import java.util.HashSet;

public class DSCacheAccessHelper {

    /***********************************
     * CONTENT
     ***********************************/
    public static Cursor getContentFromContentId( Context context, String id ) {
		// Matches on the id column. The cursor can be null if the provider cannot be reached.
		return context.getContentResolver().query( DSCacheContentProviderDefs.ContentDefs.CONTENT_URI, null, "id=?", new String[] { id }, null );
	}
    
	public static Cursor getAllContentFromParent( Context context, String parentId ) {
		// Rows are ordered by the sequence column, so callers see a parent's children in their
		// stored order.
		return context.getContentResolver().query( DSCacheContentProviderDefs.ContentDefs.CONTENT_URI, null, "parent_id=?", new String[] { parentId }, "sequence" );
	}
	
	public static HashSet<String> getItemIdsForSection( Context context, Integer sectionId ) {
		// A set stores duplicate ids from the cursor only once.
		HashSet<String> ids = new HashSet<>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query( DSCacheContentProviderDefs.ContentDefs.CONTENT_URI, new String[] { "id" },
					"parent_id=?", new String[] { sectionId.toString() }, null );
			if (c != null) {
				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs.
				c.moveToFirst();
				while (!c.isAfterLast()) {
					ids.add(c.getString(0));
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still closes the cursor after this early return.
			return ids;
		} finally {
			close(c);
		}
		return ids;
	}
	
	/***********************************
     * SECTIONS
     ***********************************/
	public static Cursor getAllSections( Context context ) {
		return context.getContentResolver().query( DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null, null, null, null );
	}

	public static long getSectionLastAccessedFromTribSectionId(Context context, String sectionId) {
		// Stays -1 when no section row matches or reading the column fails.
		long lastAccessed = -1L;
		
		// The query runs outside the try, so an exception it throws reaches the caller instead of
		// producing -1.
		Cursor c = context.getContentResolver().query(DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI,
				new String[] { "last_accessed" }, "id=?", new String[] { sectionId }, null);
		
		try {
			// Only the first row is read when several rows share the id.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				lastAccessed = c.getLong(c.getColumnIndex("last_accessed"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(c);
		}
		
		return lastAccessed;
	}

	public static String getSectionLayout(Context context, String sectionId) {
		String layout = "";
		
		Cursor c = context.getContentResolver().query(DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI,
				new String[] { "layout_table" }, "id=?", new String[] { sectionId }, null);
		
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				layout = c.getString(c.getColumnIndex("layout_table"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(c);
		}
		
		return layout;
	}

	public static String getSectionNameFromTribSectionId(Context context, String sectionId) {
		String name = "";
		
		Cursor c = context.getContentResolver().query(DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null,
				"id=?", new String[] { sectionId }, null);
		
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				// The full projection is queried, and a failure reading the Name column is caught,
				// leaving the empty string.
				name = c.getString(c.getColumnIndex("Name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(c);
		}
		
		return name;
	}

	/***********************************
     * TAXONOMY
     ***********************************/
    public static Cursor getAllTaxonomy( Context context ) {
		// Topics come back ordered from the earliest topic_date_followed value.
		return context.getContentResolver().query( DSCacheContentProviderDefs.TaxonomyDefs.CONTENT_URI, null,
				null, null, "topic_date_followed ASC" );
	}

    /***********************************
     * GLOBAL PREFERENCES
     ***********************************/
    public static String getGlobalPrefValue(Context context, String key) {
		String value = "";
		
		String whereClause = "key=?";
		// The key is bound as a selection argument rather than spliced into the where text.
		String[] whereClauseArgs = new String[] {
		    key
				
		};
		
		Cursor c = context.getContentResolver().query(DSCacheContentProviderDefs.GlobalPreferenceDefs.CONTENT_URI, null,
				whereClause, whereClauseArgs, null);
		
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				value = c.getString(c.getColumnIndex("value"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(c);
		}
		
		return value;
    }
	
    /***********************************
     * GENERAL HELPER FUNCTIONS
     ***********************************/
    private static void close(Cursor cursor) {
		// Null and already-closed cursors are skipped, so every finally block can call this
		// without checks.
		if (cursor != null) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}
    
}
