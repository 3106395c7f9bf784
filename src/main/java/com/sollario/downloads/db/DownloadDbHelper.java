/*
 * Keeps one SQLite table of download records keyed by id, holding a file path, destination, source
 * URL, status and save type. The database is opened on first write; savedDownloadEntry inserts or
 * replaces a row and deleteDownloadEntry removes one, both locked on the helper instance. Any
 * schema version change, up or down, drops the table and recreates it empty.
 */
package com.sollario.downloads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Database Helper for saved download entries
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising or lowering this triggers onUpgrade or onDowngrade, which discard every stored row.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "DownloadEntries.db";

	private static final String TYPE_TEXT = " TEXT";
	private static final String TYPE_INT = " INTEGER";
	private static final String COMMA_SEP = ",";
	/**
	 * An INTEGER PRIMARY KEY _ID is SQLite's row id, so the id given to savedDownloadEntry becomes
	 * the row key.
	 */
	private static final String SQL_CREATE_ENTRIES =
			"CREATE TABLE " + DownloadRequestEntry.TABLE_NAME + " ("
					+ DownloadRequestEntry._ID + TYPE_INT + " PRIMARY KEY" + COMMA_SEP

					+ DownloadRequestEntry.COLUMN_NAME_FILE_NAME + TYPE_TEXT + COMMA_SEP
                    + DownloadRequestEntry.COLUMN_NAME_DESCRIPTION + TYPE_TEXT + COMMA_SEP
                    + DownloadRequestEntry.COLUMN_NAME_URI + TYPE_TEXT + COMMA_SEP
                    + DownloadRequestEntry.COLUMN_NAME_STATUS + TYPE_INT + COMMA_SEP
                    + DownloadRequestEntry.COLUMN_NAME_TYPE + TYPE_TEXT
                    + " )";

	private static final String SQL_DELETE_ENTRIES =
			"DROP TABLE IF EXISTS " + DownloadRequestEntry.TABLE_NAME;

	public DownloadDbHelper(Context context ) {
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
	}


	/**
	 * Drops and recreates the table
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}

	/**
	 * Handled the same way as an upgrade
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onDowngrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		onUpgrade( db, oldVersion, newVersion );
	}

	@Override
	public void onCreate( SQLiteDatabase db ) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

    /**
     * Arguments map to columns by position, not by name: filePath goes to fileName, destinationURI
     * to description and url to uri.
     */
    public void savedDownloadEntry(long id, String url, String filePath, String destinationURI, int status, String saveType) {
        synchronized(this) {
            // Exceptions are printed and swallowed, so a failed write gives the caller no signal.
            try {
                SQLiteDatabase db = getWritableDatabase();
                if( db != null ) {
                    ContentValues entry = new ContentValues();
                    entry.put(DownloadRequestEntry._ID, id);
                    entry.put(DownloadRequestEntry.COLUMN_NAME_URI, url);
                    entry.put(DownloadRequestEntry.COLUMN_NAME_FILE_NAME, filePath);
                    entry.put(DownloadRequestEntry.COLUMN_NAME_DESCRIPTION, destinationURI);
					entry.put(DownloadRequestEntry.COLUMN_NAME_STATUS, status);
                    entry.put(DownloadRequestEntry.COLUMN_NAME_TYPE, saveType);

                    // CONFLICT_REPLACE means saving an existing id again, for example a status
                    // update for id 7, replaces the old row instead of failing; the fileName
                    // argument matters only for empty ContentValues, which never happens here.
                    db.insertWithOnConflict(DownloadRequestEntry.TABLE_NAME, DownloadRequestEntry.COLUMN_NAME_FILE_NAME, entry, SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    }

	public void deleteDownloadEntry(long id) {
		synchronized(this) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				if( db != null ) {
					// The id's decimal text holds no % or _ wildcard, so LIKE matches only the row
					// whose _ID text equals it: 42 matches 42 but not 420.
					db.delete(DownloadRequestEntry.TABLE_NAME, DownloadRequestEntry._ID + " LIKE ?",
							new String[] { String.valueOf(id)});
				}
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	public static abstract class DownloadRequestEntry implements BaseColumns {
		public static final String TABLE_NAME = "entry";
		public static final String COLUMN_NAME_FILE_NAME = "fileName";
		public static final String COLUMN_NAME_DESCRIPTION = "description";
		public static final String COLUMN_NAME_URI = "uri";
		public static final String COLUMN_NAME_STATUS = "status";
        public static final String COLUMN_NAME_TYPE = "downloadtype";

	}
}
