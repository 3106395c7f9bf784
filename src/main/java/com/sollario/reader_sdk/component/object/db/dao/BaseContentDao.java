/*
 * Builds SupportSQLiteQuery objects from column-to-value maps and routes them to query methods
 * that subclasses implement for a concrete table. A selection map becomes "column = ?" clauses
 * joined by AND with bound values, except that List values are written inline as quoted IN lists
 * and removed from the map before the values are collected. The public *Selection methods wrap the
 * abstract get/getList/getLive/getLiveList/delete/isBookmarkedQuery calls, and subclasses supply
 * the table through getTableName. upsert inserts first and, when insert returns -1, writes either
 * the item itself or a copy merged with the stored row.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseContentDao<T extends BaseContent> implements BaseDao<T> {
    private static final String TAG = "PS_BaseContentDao";

    protected static final String AND_SQL = " AND ";
    protected static final String COMMA = ",";
    protected static final String DOUBLEQUOTE = "\"";
    protected static final String IN_SQL = " IN (?)";
    protected static final String SINGLEQUOTE = "'";
    protected static final String PLACEHOLDER = " = ?";

    /**
     * An empty or null clause appends nothing, so a query built from an empty selection has no
     * WHERE part at all.
     */
    private static void appendClause(final StringBuilder s, final String name, final String clause) {
        if (!TextUtils.isEmpty(clause)) {
            s.append(name);
            s.append(clause);
        }
    }

    /**
     * With a null or empty selection the DELETE has no WHERE clause and removes every row of
     * tableName.
     */
    protected SupportSQLiteQuery buildDeleteQuery(final String tableName, final Map<String, Object> selection) {
        String selKeys = null;
        Object[] selVals = null;
        if (selection != null && !selection.isEmpty()) {
            // Keys must be built before values: getSelectionKeys removes List entries from the
            // map, so selection.values() then holds only the values for the "= ?" placeholders.
            selKeys = getSelectionKeys(selection);
            selVals = getSelectionVals(selection.values());
        }
        final StringBuilder query = new StringBuilder(120);
        query.append("DELETE  FROM ");
        query.append(tableName);
        appendClause(query, " WHERE ", selKeys);
        return new SimpleSQLiteQuery(query.toString(), selVals);
    }

    /**
     * Uses getTableName() as the table, so a subclass must override it or the builder gets a null
     * table name.
     */
    protected SupportSQLiteQuery buildGetQuery(Map<String, Object> selection, final String orderBy) {
        String selKeys = null;
        Object[] selVals = null;
        if (selection != null && !selection.isEmpty()) {
            selKeys = getSelectionKeys(selection);
            selVals = getSelectionVals(selection.values());
        }
        return SupportSQLiteQueryBuilder.builder(getTableName()).selection(selKeys, selVals).orderBy(orderBy).create();
    }

    protected SupportSQLiteQuery buildIsBookmarkedQuery(final Map<String, Object> selection) {
        String selKeys = null;
        Object[] selVals = null;
        if (selection != null && !selection.isEmpty()) {
            selKeys = getSelectionKeys(selection);
            selVals = getSelectionVals(selection.values());
        }
        // Selects only the isBookmarked column; subclasses interpret the result in
        // isBookmarkedQuery.
        String[] columnsToSelect = new String[] { "isBookmarked" };
        return SupportSQLiteQueryBuilder.builder(getTableName()).columns(columnsToSelect).selection(selKeys, selVals).create();
    }

    public abstract boolean delete(final SupportSQLiteQuery tableName);


    public boolean deleteSelection(final String tableName, final Map<String, Object> selection) {
        return delete(buildDeleteQuery(tableName, selection));
    }

    abstract T get(final SupportSQLiteQuery selection);

    abstract List<T> getList(final SupportSQLiteQuery selection);


    public List<T> getListSelection(final Map<String, Object> selection) {
        return getListSelection(selection,null);
    }
    /**
     * orderBy is passed through unchanged; null leaves the result unordered.
     */
    public List<T> getListSelection(final Map<String, Object> selection, final String orderBy) {
        return getList(buildGetQuery(selection, orderBy));
    }

    abstract LiveData<T> getLive(final SupportSQLiteQuery selection);

    abstract LiveData<List<T>> getLiveList(final SupportSQLiteQuery selection);

    public LiveData<List<T>> getLiveListSelection(final Map<String, Object> selection) {
        return getLiveListSelection(selection, null);
    }

    public LiveData<List<T>> getLiveListSelection(final Map<String, Object> selection, final String orderBy) {
        return getLiveList(buildGetQuery(selection, orderBy));
    }

    public LiveData<T> getLiveSelection(final Map<String, Object> selection) {
        return getLiveSelection(selection, null);
    }

    public LiveData<T> getLiveSelection(final Map<String, Object> selection, final String orderBy) {
        return getLive(buildGetQuery(selection, orderBy));
    }

    public T getSelection(final Map<String, Object> selection) {
        return getSelection(selection, null);
    }

    public T getSelection(final Map<String, Object> selection, final String orderBy) {
        return get(buildGetQuery(selection, orderBy));
    }

    /**
     * Mutates the caller's map by removing List-valued keys. Example: {editionGuid="E1",
     * id=["a","b'c"]} gives "editionGuid = ? AND id IN ('a','b''c')" (clause order follows map
     * iteration) and leaves only editionGuid in the map.
     */
    protected String getSelectionKeys(final Map<String, Object> selection) {
        final StringBuilder keys = new StringBuilder();
        if (selection != null) {
            // Iterates over a copied key array, so removing keys inside the loop does not disturb
            // the iteration.
            final String[] keyArray = selection.keySet().toArray(new String[0]);
            for (int i = 0; i < keyArray.length; i++) {
                final String key = keyArray[i];
                keys.append(key);

                final Object val = selection.get(key);
                if (val instanceof List<?>) {
                    // list values are written inline into an IN clause and dropped from the bound arguments
                    final StringBuilder values = new StringBuilder();
                    final List<?> vals = (List<?>) val;
                    final int size = vals.size();
                    for (int vc = 0; vc < size; vc++) {
                        final Object v = vals.get(vc);
                        // Only String elements are written into the IN list.
                        if (v instanceof String) {
                            values.append(SINGLEQUOTE);
                            // Single quotes are doubled so that a value such as b'c stays one SQL
                            // string literal.
                            values.append(((String) v).replace(SINGLEQUOTE, "''"));
                            values.append(SINGLEQUOTE);
                            if (vc < (size - 1)) {
                                values.append(COMMA);
                            }
                        }
                    }
                    selection.remove(key);
                    keys.append(IN_SQL.replace("?", values.toString()));
                } else {
                    keys.append(PLACEHOLDER);
                }
                // AND is placed between clauses using the original key count, which includes keys
                // removed above.
                if (i < (keyArray.length - 1)) {
                    keys.append(AND_SQL);
                }
            }
        }
        return keys.toString();
    }

    protected Object[] getSelectionVals(final Collection<Object> values) {
        return values.toArray(new Object[0]);
    }

    /**
     * Returns null here; subclasses that use buildGetQuery or buildIsBookmarkedQuery override
     * this.
     */
    protected String getTableName() {
        return null;
    }

    /**
     * Empty strings and non-positive page numbers are left out of the filter; when all three are
     * left out, the query has no WHERE clause and covers the whole table.
     */
    public boolean isBookmarked(final String pageId, final int pageNum, final String editionGuid) {
        final Map<String, Object> selection = new HashMap<>();
        if (!TextUtils.isEmpty(editionGuid)) {
            selection.put("editionGuid", editionGuid);
        }
        if (!TextUtils.isEmpty(pageId)) {
            selection.put("id", pageId);
        }
        if (pageNum > 0) {
            selection.put("pageNum", pageNum);
        }
        return isBookmarkedSelection(selection);
    }

    public abstract boolean isBookmarkedQuery(final SupportSQLiteQuery selection);

    public boolean isBookmarkedSelection(final Map<String, Object> selection) {
        return isBookmarkedQuery(buildIsBookmarkedQuery(selection));
    }

    /**
     * Looks up the stored row with the same id. Returns the stored row merged with content when
     * the two differ, and null when they are equal or when no row is stored; in either null case
     * the caller writes nothing. If the lookup or merge throws, the error is reported and content
     * itself is returned, so the caller still writes it.
     */
    protected T mergeContent(final T content) {
        T contentMerge = null;
        if (content != null) {
            try {
                final Map<String, Object> selection = new HashMap<>(1);
                selection.put("id", content.getId());
                contentMerge = (T) getSelection(selection);
                if (contentMerge != null) {
                    if (!contentMerge.equals(content)) {
                        contentMerge.mergeWith(content);
                    } else {
                        contentMerge = null;
                    }
                }
            } catch (Throwable t) {
                contentMerge = content;
                ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                contentException.setInternalException(t);
                ReaderManager.reportError(contentException);
            }
        }
        return contentMerge;
    }

    @Override
    public void upsert(final T contentItem) {
        try {
            String action = "insert";
            // A result of -1 from insert is taken to mean the row already exists, and the method
            // switches to the update path.
            if (insert(contentItem) == -1) {
                String attemptMerge = "not updating";
                boolean mergeAttempted = false;
                T contentMerge = null;
                // Items without content are merged with the stored copy so that data already saved
                // is kept; items with content replace the row as given.
                if (!contentItem.hasContent()) {
                    mergeAttempted = true;
                    contentMerge = mergeContent(contentItem);
                } else {
                    contentMerge = contentItem;
                }
                // A null result from mergeContent means there is nothing to write, so replace is
                // skipped.
                if (contentMerge != null) {
                    replace(contentMerge);
                    attemptMerge = "updating";
                }
                if (PSUtils.isDebug()) {
                    Log.d(TAG, attemptMerge + (mergeAttempted ? " attemptMerge" : ""));
                }
                action = "update";
            }
            if (PSUtils.isDebug()) {
                Log.d(TAG, "Upsert-" + action + ": " + contentItem.getContentDir() + ", " + contentItem.getId());
            }
        } catch (Throwable t) {
            // Failures are reported through ReaderManager rather than thrown, so callers cannot
            // tell from the return whether the write happened.
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }
}
