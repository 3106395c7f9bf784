/*
 * Caches content items, sections, global preferences and taxonomy rows in SQLite behind a
 * ContentProvider, and serves title search suggestions from a full-text table. Each public
 * operation first resolves the incoming URI through the shared static UriMatcher into an integer
 * code. It then switches on that code to pick a table and, for URIs ending in a number, to
 * restrict the statement to that _id. All database access goes through the nested open helper,
 * which creates the schema, the FTS index and its triggers, and upgrades older files. After a
 * write that changed rows, sendNotify alerts observers of the URI, and query registers the same
 * URI on the returned cursor; onCreate must run first because it builds the helper.
 */
package com.cyvarix.next.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class DSCacheContentProvider extends ContentProvider {

    /**
     * Tag for the debug and warning messages written by bulkInsert and the open helper.
     */
    private static final String LOG_TAG = "dsCacheContentProvider";

    /**
     * URIs match only when their authority equals this string; any other authority gives NO_MATCH,
     * so getType, insert, delete, update and query throw IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.cyvarix.next.data.ct.content";

    private static final String DATABASE_NAME = "dscachecontent.db";
    /**
     * Schema version handed to the open helper, which compares the stored version against it in
     * onUpgrade. If this is raised to 62 without changing onUpgrade, a version-61 file would match
     * DATABASE_VERSION-1 and try to add topic_date_followed again, and that ALTER fails because
     * the column already exists.
     */
    private static final int DATABASE_VERSION = 61;



    /** The match for the <code>content</code> table in the database */
    private static final int CONTENT = 0;

    /** The match for a single content item in the database */
    private static final int CONTENT_ARTICLE_ID = 1;

    /** The match for the <code>datasource</code> table in the database */
    private static final int DATASOURCE = 2;

    /** The match for a single datasource in the database */
    private static final int DATASOURCE_ARTICLE_ID = 3;

    /** The match for the <code>sections</code> table in the database */
    private static final int SECTIONS = 4;

    /** The match for a single section in the database */
    private static final int SECTIONS_ARTICLE_ID = 5;

    /** The match for a search suggestions query */
    private static final int TEXT_SEARCH_QUERY = 6;

    /**
     * Match code for the whole global_preferences table.
     */
    private static final int GLOBAL_PREFERENCES = 7;

    /**
     * Match code for one global_preferences row addressed by its _id.
     */
    private static final int GLOBAL_PREFERENCE_ARTICLE_ID = 8;

    /**
     * Match code for one taxonomy row addressed by its _id.
     */
    private static final int TAXONOMY_ARTICLE_ID = 9;

    /**
     * Match code for the whole taxonomy table.
     */
    private static final int TAXONOMY = 10;


    /**
     * Built once in the static block and shared by every instance; match returns one of the codes
     * above, or NO_MATCH (-1) for an unregistered path.
     */
    private static final UriMatcher sUriMatcher;

    /**
     * FTS4 virtual table holding a copy of each content row's _id and title, kept in step by the
     * triggers from initFTS and read only by the suggestions branch of query.
     */
    private static final String CONTENT_FTS_TABLE_NAME = "content_fts";
    private static final String CONTENT_TABLE_NAME = "content";
    private static final String SECTIONS_TABLE_NAME = "sections";
    private static final String GLOBAL_PREFERENCES_TABLE_NAME = "global_preferences";
    private static final String TAXONOMY_TABLE_NAME = "taxonomy";

    /**
     * Created in onCreate and replaced by resetDatabase; every read and write obtains its database
     * from it.
     */
    private ContentDatabaseOpenHelper mDatabseOpenHelper;
    /**
     * Filled on the first suggestions query and reused afterwards by all instances; maps each
     * suggestion column name to the SQL expression that produces it from content_fts.
     */
    private static Map<String, String> sSearchSuggestionsColumnsMap;
    /**
     * Kept from onCreate so resetDatabase can build a new helper.
     */
    private Context mContext;

    static {

        // Create and initialize URI matcher.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The # wildcard matches one all-digit segment, so item codes fire for content/42 but not
        // for content/abc.
        sUriMatcher.addURI(AUTHORITY, "content", CONTENT);
        sUriMatcher.addURI(AUTHORITY, "content/#", CONTENT_ARTICLE_ID);
        sUriMatcher.addURI(AUTHORITY, "datasource", DATASOURCE);
        sUriMatcher.addURI(AUTHORITY, "datasource/#", DATASOURCE_ARTICLE_ID);
        sUriMatcher.addURI(AUTHORITY, "sections", SECTIONS);
        sUriMatcher.addURI(AUTHORITY, "sections/#", SECTIONS_ARTICLE_ID);
        sUriMatcher.addURI(AUTHORITY, "global_preferences", GLOBAL_PREFERENCES);
        sUriMatcher.addURI(AUTHORITY, "global_preferences/#", GLOBAL_PREFERENCE_ARTICLE_ID);
        sUriMatcher.addURI(AUTHORITY, "taxonomy", TAXONOMY);
        sUriMatcher.addURI(AUTHORITY, "taxonomy/#", TAXONOMY_ARTICLE_ID);

        // Add a pattern that routes URIs terminated with "search_suggest_query" to a search suggestions query operation.
        sUriMatcher.addURI(AUTHORITY,
                SearchManager.SUGGEST_URI_PATH_QUERY, TEXT_SEARCH_QUERY);
        sUriMatcher.addURI(AUTHORITY,
                SearchManager.SUGGEST_URI_PATH_QUERY + "/*", TEXT_SEARCH_QUERY);
    }

    /**
     * Updates each row in the table resolved from the URI, matching on the column named at the
     * same index of keyList and using the row's own value of that column as the argument. For
     * example, values {id=7, title=...} with key "id" becomes UPDATE ... WHERE id=? with args
     * ["7"]. keyList needs an entry for every index of values. Called while bulkInsert's
     * transaction is open, so this transaction nests inside it and commits only when the outer one
     * does.
     */
    private void bulkUpdate(Uri uri, List<ContentValues> values, List<String> keyList) {
        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();

        int rowsDeleted = 0;
        db.beginTransaction();
        try {
            String table = getTableNameFromUri(uri);
            for (int i = 0 ; i < values.size() ; ++i) {
                String key = keyList.get(i);
                String id = values.get(i).getAsString(key);
                String selection = key + "=?";
                String[] selectionArgs = new String[1];
                selectionArgs[0] = id;
                // Sums the rows changed by all updates; a key value that matches no row adds 0.
                rowsDeleted += db.update(table, values.get(i), selection, selectionArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Observers get one notification for the whole batch, and only if some row changed.
        if (rowsDeleted > 0) {
            sendNotify(uri);
        }
    }

    /**
     * Resolves the table for bulkInsert and bulkUpdate. Content and taxonomy resolve for both
     * their collection and item codes, and sections only for its collection code; every other
     * code, including NO_MATCH, returns null.
     */
    private String getTableNameFromUri(Uri uri) {
        String table = null;
        switch (sUriMatcher.match(uri)) {
            case CONTENT:
            case CONTENT_ARTICLE_ID:
                table = CONTENT_TABLE_NAME;
                break;
            case TAXONOMY:
            case TAXONOMY_ARTICLE_ID:
                table = TAXONOMY_TABLE_NAME;
                break;
            case SECTIONS:
                table = SECTIONS_TABLE_NAME;
                break;
        }
        return table;
    }

    /**
     * Copies the caller's values, so the caller's object is left unchanged. Returns CONTENT_URI
     * with the new row id appended, or null when the insert gives no row. The uri argument is not
     * read, so the notify flag comes from the returned item URI and a notify parameter on the
     * caller's URI has no effect.
     */
    private Uri insertNewContent(Uri uri, ContentValues initialValues) {
        Uri insertedArticleUri = null;
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
                : new ContentValues();
        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();

        long rowId = db.insert(CONTENT_TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so a URI is built and a notification sent
        // only for a real new row id.
        if (rowId > 0) {
            insertedArticleUri = ContentUris.withAppendedId(
                    DSCacheContentProviderDefs.ContentDefs.CONTENT_URI, rowId);
            sendNotify(insertedArticleUri);
        }

        return insertedArticleUri;
    }


    /**
     * Same pattern as insertNewContent, writing to global_preferences and returning an item URI
     * under GlobalPreferenceDefs.CONTENT_URI.
     */
    private Uri insertNewGlobalPreference(Uri uri, ContentValues initialValues) {
        Uri insertedArticleUri = null;
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        long rowId = db.insert(GLOBAL_PREFERENCES_TABLE_NAME, null, values);
        if (rowId > 0) {
            insertedArticleUri = ContentUris.withAppendedId(DSCacheContentProviderDefs.GlobalPreferenceDefs.CONTENT_URI, rowId);
            sendNotify(insertedArticleUri);
        }
        return insertedArticleUri;
    }

    /**
     * Same pattern for sections. A row whose id already exists is skipped by that column's ON
     * CONFLICT IGNORE clause, so no new row id comes back and null is returned.
     */
    private Uri insertNewSection(Uri uri, ContentValues initialValues) {
        Uri insertedArticleUri = null;
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
                : new ContentValues();
        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();

        long rowId = db.insert(SECTIONS_TABLE_NAME, null, values);
        if (rowId > 0) {
            insertedArticleUri = ContentUris.withAppendedId(
                    DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, rowId);
            sendNotify(insertedArticleUri);
        }

        return insertedArticleUri;
    }



    /**
     * Same pattern for taxonomy. Id is UNIQUE with the default abort behaviour, so a duplicate Id
     * makes the insert fail and null is returned.
     */
    private Uri insertNewTaxonomy(Uri uri, ContentValues initialValues) {
        Uri insertedArticleUri = null;
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
                : new ContentValues();
        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();

        long rowId = db.insert(TAXONOMY_TABLE_NAME, null, values);
        if (rowId > 0) {
            insertedArticleUri = ContentUris.withAppendedId(
                    DSCacheContentProviderDefs.TaxonomyDefs.CONTENT_URI, rowId);
            sendNotify(insertedArticleUri);
        }

        return insertedArticleUri;
    }

    /**
     * Notifies when notify is absent or exactly "true"; any other value, such as "false" or
     * "TRUE", suppresses it. A null observer argument means no observer is excluded.
     */
    private void sendNotify(Uri uri) {
        String notify = uri.getQueryParameter("notify");
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Inserts every row inside one transaction. For content and sections, a row whose insert fails
     * is queued to be updated by its id column instead; for other tables it is only counted. The
     * return counts successful inserts only, so recovered rows still count as failures. For
     * example, with 5 section rows of which 2 ids already exist, 2 updates run and 3 is returned.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();

        int errors = 0;
        db.beginTransaction();
        try {
            int count = values.length;

            String table = getTableNameFromUri(uri);
            Log.d(LOG_TAG," bulkInsert table = " + table + " values.length = " + values.length);

            List<ContentValues> updateValues = new ArrayList<ContentValues>();
            List<String> keyList = new ArrayList<String>();
            for (int i = 0; i < count; i++) {
                // insert reports constraint failures as -1 instead of throwing, so the loop
                // carries on through the rest of the batch.
                long rowId = db.insert(table, null, values[i]);
                if (rowId < 0) {
                    // Insert failed: remember the row so it can be updated by its key instead
                    String key = null;
                    if (CONTENT_TABLE_NAME.equals(table)) {
                        key = "id";
                    } else if (SECTIONS_TABLE_NAME.equals(table)) {
                        key = "id";
                    }
                    // keyList only ever holds "id", so bulkUpdate matches on the content row's id
                    // text or the section's id number.
                    if (!TextUtils.isEmpty(key)) {
                        updateValues.add(values[i]);
                        keyList.add(key);
                    }
                    errors += 1;
                }
            }
            // Runs even when nothing failed; with empty lists it commits an empty nested
            // transaction and sends no notification.
            bulkUpdate(uri, updateValues, keyList);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Notifies the collection URI when at least one insert succeeded; bulkUpdate has already
        // notified on its own if its updates changed rows.
        if (values.length - errors > 0) {
            sendNotify(uri);
        }

        return values.length - errors;
    }

    /**
     * Deletes from the table the URI names, and unmatched URIs throw. For item URIs the numeric id
     * is prepended as an _id test and any caller selection is ANDed in parentheses. For example,
     * content/42 with "type=?" gives "_id=42 AND (type=?)" and keeps the caller's selectionArgs.
     * On a collection URI, a null selection makes SQLiteDatabase.delete remove every row.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String args = "";
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args += " " + arg;
            }
        }
        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        String rowId;

        int count;
        switch (sUriMatcher.match(uri)) {
        case CONTENT:
            count = db.delete(CONTENT_TABLE_NAME, selection, selectionArgs);
            break;
        case CONTENT_ARTICLE_ID:
            // Segment 0 is the table path and segment 1 the id; the # pattern means the id is
            // always digits when concatenated into the SQL.
            rowId = uri.getPathSegments().get(1);
            selection = BaseColumns._ID + "=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            count = db.delete(CONTENT_TABLE_NAME, selection, selectionArgs);
            break;

        case SECTIONS:
            count = db.delete(SECTIONS_TABLE_NAME, selection, selectionArgs);
            break;
        case SECTIONS_ARTICLE_ID:
            rowId = uri.getPathSegments().get(1);
            selection = BaseColumns._ID + "=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            count = db.delete(SECTIONS_TABLE_NAME, selection, selectionArgs);
            break;

        case GLOBAL_PREFERENCES:
            count = db.delete(GLOBAL_PREFERENCES_TABLE_NAME, selection, selectionArgs);
            break;
        case GLOBAL_PREFERENCE_ARTICLE_ID:
            rowId = uri.getPathSegments().get(1);
            selection = BaseColumns._ID + "=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            count = db.delete(GLOBAL_PREFERENCES_TABLE_NAME, selection, selectionArgs);
            break;

        case TAXONOMY:
            count = db.delete(TAXONOMY_TABLE_NAME, selection, selectionArgs);
            break;
        case TAXONOMY_ARTICLE_ID:
            rowId = uri.getPathSegments().get(1);
            selection = BaseColumns._ID + "=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            count = db.delete(TAXONOMY_TABLE_NAME, selection, selectionArgs);
            break;

        default:
            throw new IllegalArgumentException("dsCacheContentProvider: Unknown URI " + uri);
        }
        // Only a delete that removed rows notifies observers.
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    /**
     * Returns a dir MIME type for collection codes, an item type for numeric-id codes, and the
     * framework's suggestion MIME type for search; any other code throws.
     */
    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
        case CONTENT:
            return "vnd.android.cursor.dir/vnd.com.cyvarix.next.data.ct.content.content";

        case CONTENT_ARTICLE_ID:
            return "vnd.android.cursor.item/vnd.com.cyvarix.next.data.ct.content.content";

        case SECTIONS:
            return "vnd.android.cursor.dir/vnd.com.cyvarix.next.data.ct.content.sections";

        case SECTIONS_ARTICLE_ID:
            return "vnd.android.cursor.item/vnd.com.cyvarix.next.data.ct.content.section";

        case TEXT_SEARCH_QUERY:
            return SearchManager.SUGGEST_MIME_TYPE;

        case GLOBAL_PREFERENCES:
            return "vnd.android.cursor.dir/vnd.com.cyvarix.next.data.ct.content.global_preferences";

        case GLOBAL_PREFERENCE_ARTICLE_ID:
            return "vnd.android.cursor.item/vnd.com.cyvarix.next.data.ct.content.global_preference";

        case TAXONOMY:
            return "vnd.android.cursor.dir/vnd.com.cyvarix.next.data.ct.content.taxonomies";

        case TAXONOMY_ARTICLE_ID:
            return "vnd.android.cursor.item/vnd.com.cyvarix.next.data.ct.content.taxonomy";

        default:
            throw new IllegalArgumentException("dsCacheContentProvider: Unsupported URI: " + uri);
        }
    }

    /**
     * Accepts collection URIs only; item and suggestion URIs throw. Returns the new row's URI, or
     * null when the helper's insert produced no row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri insertedArticleUri = null;
        switch (sUriMatcher.match(uri)) {
        case CONTENT:
            insertedArticleUri = insertNewContent(uri, initialValues);
            break;

        case SECTIONS:
            insertedArticleUri = insertNewSection(uri, initialValues);
            break;

        case TEXT_SEARCH_QUERY:
            throw new IllegalArgumentException(
                    "Invalid URI. Inserting a record to suggestions content is not supported");

        case GLOBAL_PREFERENCES:
            insertedArticleUri = insertNewGlobalPreference(uri, initialValues);
            break;

        case TAXONOMY:
            insertedArticleUri = insertNewTaxonomy(uri, initialValues);
            break;

        default:
            throw new IllegalArgumentException("dsCacheContentProvider: Unknown URI " + uri);
        }
        return insertedArticleUri;
    }

    /**
     * Constructing the helper does not open the file; that happens on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public boolean onCreate() {
        mContext = getContext();
        mDatabseOpenHelper = new ContentDatabaseOpenHelper(getContext());
        return true;
    }

    /**
     * Builds the query with SQLiteQueryBuilder. Each code sets the table and a default sort from
     * DSCacheContentProviderDefs, item codes add an _id restriction, and a non-empty caller
     * sortOrder replaces the default. The suggestions branch replaces the caller's selection,
     * arguments and projection entirely.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The cursor watches the URI unless notify is present and not "true"; the suggestions
        // branch turns watching off regardless.
        boolean notify = false;
        String notifyStr = uri.getQueryParameter("notify");
        if (notifyStr == null || "true".equals(notifyStr)) {
            notify = true;
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        String limit = null;

        switch (sUriMatcher.match(uri)) {
            case TAXONOMY:
                qb.setTables(TAXONOMY_TABLE_NAME);
                orderBy = DSCacheContentProviderDefs.TaxonomyDefs.DEFAULT_SORT_ORDER;
                break;

            case TAXONOMY_ARTICLE_ID:
                qb.setTables(TAXONOMY_TABLE_NAME);
                // appendWhere is ANDed with the caller's selection, so taxonomy/3 with "Type='x'"
                // reads only row 3, and only if its Type is x.
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                orderBy = DSCacheContentProviderDefs.TaxonomyDefs.DEFAULT_SORT_ORDER;
                break;

            case CONTENT:
                qb.setTables(CONTENT_TABLE_NAME);
                // Use the default sort order if none was specified
                orderBy = DSCacheContentProviderDefs.ContentDefs.DEFAULT_SORT_ORDER;
                break;

            case CONTENT_ARTICLE_ID:
                qb.setTables(CONTENT_TABLE_NAME);
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                orderBy = DSCacheContentProviderDefs.ContentDefs.DEFAULT_SORT_ORDER;
                break;

            case SECTIONS:
                qb.setTables(SECTIONS_TABLE_NAME);
                // Use the default sort order if none was specified
                orderBy = DSCacheContentProviderDefs.SectionsDefs.DEFAULT_SORT_ORDER;
                break;

            case SECTIONS_ARTICLE_ID:
                qb.setTables(SECTIONS_TABLE_NAME);
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                orderBy = DSCacheContentProviderDefs.SectionsDefs.DEFAULT_SORT_ORDER;
                break;

            case TEXT_SEARCH_QUERY:
                if (sSearchSuggestionsColumnsMap == null) {
                    sSearchSuggestionsColumnsMap = new HashMap<String, String>();

                    // _id comes from the FTS rowid and text_1 is the title shown. The intent data
                    // id is the content row's _id copied in by the insert trigger, and it is
                    // passed on with the intent when a suggestion is chosen.
                    sSearchSuggestionsColumnsMap.put(BaseColumns._ID,
                            "rowid AS " + BaseColumns._ID);
                    sSearchSuggestionsColumnsMap.put(SearchManager.SUGGEST_COLUMN_TEXT_1,
                            "title AS " + SearchManager.SUGGEST_COLUMN_TEXT_1);
                    sSearchSuggestionsColumnsMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                            BaseColumns._ID + " AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);

                }

                // The term must be in selectionArgs[0]. It is lowercased and given a trailing *
                // for a prefix match, so "Storm" becomes "storm*" and matches titles containing
                // words that start with storm; the porter tokenizer also matches stemmed forms.
                qb.setTables(CONTENT_FTS_TABLE_NAME);
                qb.setProjectionMap(sSearchSuggestionsColumnsMap);

                // Freetext search
                selection = "title MATCH ?";

                // Append the * wildcard
                selectionArgs = new String[] { selectionArgs[0].toLowerCase(Locale.US) + "*" };

                notify = false;
                // The projection is fixed to the three mapped columns whatever the caller asked
                // for. The suggest limit query parameter, when present, becomes the SQL LIMIT.
                projection = new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };
                // With no default order, rows come back in FTS order unless the caller passes a
                // sortOrder, which still overrides below.
                orderBy = null;
                // select will limit the result size
                limit = uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT);
                break;
            case GLOBAL_PREFERENCES:
                qb.setTables(GLOBAL_PREFERENCES_TABLE_NAME);
                // Use the default sort order if none was specified
                orderBy = DSCacheContentProviderDefs.GlobalPreferenceDefs.DEFAULT_SORT_ORDER;
                break;

            case GLOBAL_PREFERENCE_ARTICLE_ID:
                qb.setTables(GLOBAL_PREFERENCES_TABLE_NAME);
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                orderBy = DSCacheContentProviderDefs.GlobalPreferenceDefs.DEFAULT_SORT_ORDER;
                break;


            default:
                throw new IllegalArgumentException("dsCacheContentProvider: Unknown URI " + uri);
        }

        // A non-empty caller sort order always wins, including for suggestions.
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        }

        Cursor c = null;
        // Only the suggestions branch can set limit, and only when the URI carries the limit
        // parameter; every other query uses the overload without one.
        if (limit != null) {
            c = qb.query(mDatabseOpenHelper.getReadableDatabase(), projection, selection,
                    selectionArgs, null, null, orderBy, limit);
        } else {
            c = qb.query(mDatabseOpenHelper.getReadableDatabase(), projection, selection,
                    selectionArgs, null, null, orderBy);
        }

        // Lets a notifyChange from sendNotify on this URI reach the cursor's observers so they can
        // reload.
        if (notify) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Closes the current helper and its open database, then installs a fresh helper that reopens
     * the file on next access. The schema is not rebuilt here; onCreate or onUpgrade run only if
     * the file is missing or its version differs.
     */
    public void resetDatabase() {
        mDatabseOpenHelper.close();
        mDatabseOpenHelper = new ContentDatabaseOpenHelper(this.mContext);
    }

    /**
     * Handles URIs the same way as delete: item codes prepend _id=<id> and AND the caller's
     * selection, so sections/5 with "hidden=?" updates where "_id=5 AND (hidden=?)". Returns the
     * count from SQLiteDatabase.update and notifies only when it is above zero.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        int count;
        String rowId;
        switch (sUriMatcher.match(uri)) {

        case CONTENT:
            count = db.update(CONTENT_TABLE_NAME, values, selection, selectionArgs);
            break;

        case CONTENT_ARTICLE_ID:
            rowId = uri.getPathSegments().get(1);
            selection = BaseColumns._ID
                    + "="
                    + rowId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            count = db.update(CONTENT_TABLE_NAME, values, selection, selectionArgs);
            break;

        case SECTIONS:
            count = db.update(SECTIONS_TABLE_NAME, values, selection, selectionArgs);
            break;

        case SECTIONS_ARTICLE_ID:
            rowId = uri.getPathSegments().get(1);
            selection = BaseColumns._ID
                    + "="
                    + rowId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            count = db.update(SECTIONS_TABLE_NAME, values, selection, selectionArgs);
            break;

        case GLOBAL_PREFERENCES:
            count = db.update(GLOBAL_PREFERENCES_TABLE_NAME, values, selection, selectionArgs);
            break;

        case GLOBAL_PREFERENCE_ARTICLE_ID:
            rowId = uri.getPathSegments().get(1);
            selection = BaseColumns._ID
                    + "="
                    + rowId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            count = db.update(GLOBAL_PREFERENCES_TABLE_NAME, values, selection, selectionArgs);
            break;

        case TAXONOMY:
            count = db.update(TAXONOMY_TABLE_NAME, values, selection, selectionArgs);
            break;

        case TAXONOMY_ARTICLE_ID:
            rowId = uri.getPathSegments().get(1);
            selection = BaseColumns._ID + "=" + rowId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            count = db.update(TAXONOMY_TABLE_NAME, values, selection, selectionArgs);
            break;

        default:
            throw new IllegalArgumentException("dsCacheContentProvider: Unknown URI " + uri);
        }
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    /**
     * Creates and migrates dscachecontent.db. SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is below DATABASE_VERSION, then calls onOpen.
     */
    private static class ContentDatabaseOpenHelper extends SQLiteOpenHelper {

        ContentDatabaseOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Rebuilds the title search index. It drops content_fts and its three triggers if present,
         * then recreates the FTS4 table with porter stemming and triggers that mirror inserts,
         * title updates and deletes on content. Dropping first lets it run over an existing index.
         * It acts only on SDK versions above HONEYCOMB; otherwise nothing is created.
         */
        private void initFTS(SQLiteDatabase db) {
            // Full-text search table on content titles, kept in sync by triggers
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                // FTS for content
                db.execSQL("DROP TABLE IF EXISTS " + CONTENT_FTS_TABLE_NAME);

                // Trigger to update the CONTENT_FTS_TABLE_NAME fts table.
                db.execSQL("DROP TRIGGER IF EXISTS " + CONTENT_FTS_TABLE_NAME + "_insert");
                db.execSQL("DROP TRIGGER IF EXISTS " + CONTENT_FTS_TABLE_NAME + "_update");
                db.execSQL("DROP TRIGGER IF EXISTS " + CONTENT_FTS_TABLE_NAME + "_delete");

                db.execSQL("CREATE VIRTUAL TABLE " + CONTENT_FTS_TABLE_NAME
                        + " USING fts4 (_id, title," + "tokenize=porter" + ");"
                );

                // Copies each new content row's _id and title, so rows inserted by any path,
                // bulkInsert included, become searchable.
                db.execSQL("CREATE TRIGGER " + CONTENT_FTS_TABLE_NAME + "_insert" + " AFTER INSERT ON "
                        + CONTENT_TABLE_NAME + " FOR EACH ROW BEGIN INSERT INTO "
                        + CONTENT_FTS_TABLE_NAME + "(" + "_id" + ", " + "title"
                        + ") VALUES(NEW." + "_id" + ", NEW." + "title" + "); END");
                // Fires only when the title column is updated and finds the FTS row by _id;
                // updates that touch other columns leave the index as it is.
                db.execSQL("CREATE TRIGGER " + CONTENT_FTS_TABLE_NAME + "_update" + " AFTER UPDATE OF "
                        + "title" + " ON " + CONTENT_TABLE_NAME + " FOR EACH ROW BEGIN UPDATE "
                        + CONTENT_FTS_TABLE_NAME + " SET " + "title" + "=NEW."
                        + "title" + " WHERE " + "_id" + "=NEW." + "_id"
                        + "; END");
                // Removes the FTS entry of each deleted content row, so suggestions stop returning
                // a removed _id.
                db.execSQL("CREATE TRIGGER " + CONTENT_FTS_TABLE_NAME + "_delete" + " AFTER DELETE ON "
                        + CONTENT_TABLE_NAME + " BEGIN DELETE FROM " + CONTENT_FTS_TABLE_NAME + " WHERE " + "_id"
                        + "=OLD." + "_id" + "; END");

            }

        }

        /**
         * Builds the four tables and then the FTS index for a new file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL("PRAGMA foreign_keys=ON;");
            // sections.id is UNIQUE ON CONFLICT IGNORE, so inserting an existing id keeps the old
            // row and adds nothing; hidden and prefetch default to 0.
            db.execSQL("CREATE TABLE " + SECTIONS_TABLE_NAME
                    + " (" + "_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "id" + " INTEGER UNIQUE ON CONFLICT IGNORE,"
                    + "market_id" + " INTEGER,"
                    + "Name" + " TEXT,"
                    + "parent_id" + " INTEGER,"
                    + "path" + " TEXT,"
                    + "child_count" + " INTEGER,"
                    + "ad_zone" + " TEXT,"
                    + "last_updated" + " INTEGER,"
                    + "last_accessed" + " INTEGER,"
                    + "hidden" + " INTEGER default (0),"
                    + "prefetch" + " INTEGER default (0),"
                    + "raw_metadata" + " TEXT,"
                    + "layout_table" + " TEXT,"
                    + "sequence" + " INTEGER"
                    + ");");

           // content.id is TEXT with no uniqueness, so one id can be stored more than once, and
           // bulkUpdate's WHERE id=? then updates every such row. _id is the AUTOINCREMENT key
           // that item URIs and the FTS triggers use.
           db.execSQL("CREATE TABLE " + CONTENT_TABLE_NAME
                   + " (" + "_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "title" + " TEXT,"
                    + "body" + " TEXT," + "dateline" + " TEXT,"
                    + "kicker_text" + " TEXT,"
                    + "create_time" + " INTEGER,"
                    + "date_modified" + " INTEGER,"
                    + "id" + " TEXT,"
                    + "description" + " TEXT,"
                    + "credit" + " TEXT,"
                    + "display_time" + " INTEGER,"
                    + "type" + " INTEGER,"
                    + "parent_context" + " INTEGER,"
                    + "mime_type" + " TEXT,"
                    + "image_path" + " TEXT,"
                    + "child_count" + " INTEGER default (0),"
                    + "related_count" + " INTEGER default (0),"
                    + "thumnail_path" + " TEXT,"
                    + "alt_thumbnail_path" + " TEXT,"
                    + "photo_service_url" + " TEXT,"
                    + "extra_img_2" + " TEXT,"
                    + "extra_img_3" + " TEXT,"
                    + "publication" + " TEXT,"
                    + "source_type" + " TEXT,"
                    + "subscription_type" + " TEXT,"
                    + "slug" + " TEXT,"
                    + "web_url" + " TEXT,"
                    + "url" + " TEXT,"
                    + "is_graphic" + " INTEGER default (0),"
                    + "video_id" + " TEXT,"
                    + "columnist_bio" + " TEXT,"
                    + "columnist_email" + " TEXT,"
                    + "columnist_facebook" + " TEXT,"
                    + "columnist_name" + " TEXT,"
                    + "columnist_twiter" + " TEXT,"
                    + "columnist_thumbnail" + " TEXT,"
                    + "columnist_alt_thumbnail" + " TEXT,"
                    + "child_photo_count" + " INTEGER default (0),"
                    + "child_video_count" + " INTEGER default (0),"
                    + "is_opinion_editorial" + " INTEGER default (0),"
                    + "comments_count" + " INTEGER default (0),"
                    + "geocodes_count" + " INTEGER default (0),"
                    + "parent_id" + " TEXT,"
                    + "section_path" + " TEXT,"
                    + "product_affiliate_code" + " TEXT,"
                    + "geo_description" + " TEXT,"
                    + "geo_latitude" + " INTEGER,"
                    + "geo_longitude" + " INTEGER,"
                    + "is_incomplete" + " INTEGER default (0),"
                    + "taxonomy" + " TEXT,"
                    + "embedded_content" + " TEXT,"
                    + "sequence" + " INTEGER"
                    + ");");

            // These columns have TEXT affinity, so a value such as "0123" is stored as written.
            db.execSQL("CREATE TABLE " + GLOBAL_PREFERENCES_TABLE_NAME
                    + " (" + "_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "key" + " TEXT,"
                    + "value" + " TEXT"
                    + ");");

            // taxonomy.Id is UNIQUE with the default abort behaviour, so a duplicate insert fails
            // rather than being ignored. topic_date_followed is created here and added by
            // addVersion61Additions for upgraded files.
            db.execSQL("CREATE TABLE " + TAXONOMY_TABLE_NAME
                    + " (" + "_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "Id" + " TEXT UNIQUE,"
                    + "Name" + " TEXT,"
                    + "Weight" + " TEXT,"
                    + "Type" + " TEXT,"
                    + "first_article_date_modified" + " INTEGER,"
                    + "topic_date_followed" + " INTEGER"
                    + ");");


            // Init fts
            initFTS(db);

            Log.w(LOG_TAG, "DSContentProvider -> New database created : version "
                    + DATABASE_VERSION);
        }

        /**
         * Only delegates to the base class; no per-open settings are applied.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);

        }

        /**
         * Adds the version-61 column to an existing taxonomy table; on a table that already has
         * it, the ALTER throws.
         */
        private void addVersion61Additions(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE " + TAXONOMY_TABLE_NAME + " ADD COLUMN "
                    + "topic_date_followed" + " INTEGER");
        }

        /**
         * Adds create_time to the content table of databases older than version 60.
         */
        private void addVersion60Additions(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE " + CONTENT_TABLE_NAME + " ADD COLUMN "
                    + "create_time" + " INTEGER");
        }

        /**
         * With DATABASE_VERSION 61, a version-60 file gets only the taxonomy column and a
         * version-59 file gets both columns; the two ALTERs touch different tables, so their order
         * does not matter. Any older version loses all cached rows because every table is dropped
         * and recreated empty. Rows kept by an ALTER hold NULL in the new column.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(LOG_TAG, "DSCacheContentProvider -> Upgrading database from version "
                    + oldVersion + " to " + newVersion);
            if (oldVersion == (DATABASE_VERSION-1)) {
                addVersion61Additions(db);
            }
            else if (oldVersion == (DATABASE_VERSION-2)) {
                addVersion61Additions(db);
                addVersion60Additions(db);
            }

            else if (oldVersion < newVersion) {
                // Dropping content also drops its FTS triggers, and onCreate rebuilds them along
                // with the index through initFTS.
                db.execSQL("DROP TABLE IF EXISTS " + CONTENT_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + CONTENT_FTS_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + SECTIONS_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + GLOBAL_PREFERENCES_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + TAXONOMY_TABLE_NAME);
                onCreate(db);
            }
        }
    }
}
