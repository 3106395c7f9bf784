/*
 * Stores and reads DownloadEntry rows in the DownloadEntry table of a RoomDatabase, matching rows
 * by editionGuid. The constructor builds four statement adapters that bind an entity's five
 * columns in the same order, with state and options turned into strings by Converters. Each write
 * method (insert, delete, replace, upsert) runs one adapter inside a database transaction. The
 * read methods build a RoomSQLiteQuery, map each cursor row back to a DownloadEntry through the
 * reverse Converters calls, and release the query when done. getAllEntries instead returns
 * LiveData that re-runs its query whenever the table changes.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollario.reader_sdk.component.object.content.DownloadEntry;
import com.sollario.reader_sdk.component.object.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EditionDao_Impl extends EditionDao {
  // Database that every adapter and query in this class runs against; the write methods also open
  // and close its transactions on it.
  private final RoomDatabase __db;

  // Backs both insert methods; its INSERT OR IGNORE skips a row that would break a constraint
  // instead of raising an error.
  private final EntityInsertionAdapter<DownloadEntry> __insertionAdapterOfDownloadEntry;

  // Backs both delete methods; it binds only editionGuid, so the other fields of the passed entry
  // play no part in which row goes.
  private final EntityDeletionOrUpdateAdapter<DownloadEntry> __deletionAdapterOfDownloadEntry;

  // Backs both replace methods; it binds all five columns plus editionGuid again as the WHERE key.
  private final EntityDeletionOrUpdateAdapter<DownloadEntry> __updateAdapterOfDownloadEntry;

  // Backs both upsert methods; it pairs a plain INSERT with a plain UPDATE so that a key conflict
  // on insert can fall back to an update.
  private final EntityUpsertionAdapter<DownloadEntry> __upsertionAdapterOfDownloadEntry;

  // Builds every adapter once, here, so the write methods only hand entities to them; each adapter
  // takes its SQL from its createQuery.
  public EditionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadEntry = new EntityInsertionAdapter<DownloadEntry>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntry entity) {
        // Placeholders 1 to 5 follow the column list in createQuery, so a change on either side
        // must be mirrored on the other; a null string is bound as SQL NULL because bindString
        // does not accept null.
        if (entity.getEditionGuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getEditionGuid());
        }
        // The state enum is stored as the string Converters produces; a null result from the
        // converter is stored as NULL.
        final String _tmp = Converters.fromPSDownloadStateToString(entity.getState());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        // timestamp is a primitive long, so it is bound directly with no null branch.
        statement.bindLong(3, entity.getTimestamp());
        final String _tmp_1 = Converters.fromContentOptionsToString(entity.getContentOptions());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        if (entity.getZipLocation() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getZipLocation());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // With OR IGNORE, SQLite skips a row that breaks a constraint without error, and
        // insertAndReturnId then yields -1 instead of a row id.
        return "INSERT OR IGNORE INTO `DownloadEntry` (`editionGuid`,`state`,`timestamp`,`options`,`zipLocation`) VALUES (?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfDownloadEntry = new EntityDeletionOrUpdateAdapter<DownloadEntry>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntry entity) {
        if (entity.getEditionGuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getEditionGuid());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Only the key is bound; with a null editionGuid the test `= NULL` matches no row, so
        // nothing is deleted.
        return "DELETE FROM `DownloadEntry` WHERE `editionGuid` = ?";
      }
    };
    this.__updateAdapterOfDownloadEntry = new EntityDeletionOrUpdateAdapter<DownloadEntry>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntry entity) {
        if (entity.getEditionGuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getEditionGuid());
        }
        final String _tmp = Converters.fromPSDownloadStateToString(entity.getState());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        statement.bindLong(3, entity.getTimestamp());
        final String _tmp_1 = Converters.fromContentOptionsToString(entity.getContentOptions());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        if (entity.getZipLocation() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getZipLocation());
        }
        // Placeholder 6 is the WHERE key, bound to the same editionGuid as placeholder 1, so the
        // key is rewritten to its own value and only the other four columns change.
        if (entity.getEditionGuid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEditionGuid());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // With UPDATE OR REPLACE, a clash with a uniqueness constraint makes SQLite delete the
        // clashing row rather than fail; a guid with no stored row is not inserted.
        return "UPDATE OR REPLACE `DownloadEntry` SET `editionGuid` = ?,`state` = ?,`timestamp` = ?,`options` = ?,`zipLocation` = ? WHERE `editionGuid` = ?";
      }
    };
    // Room's upsertion adapter first runs the insert below and, when that fails with a unique or
    // primary-key constraint error, runs the update for the same entity instead.
    this.__upsertionAdapterOfDownloadEntry = new EntityUpsertionAdapter<DownloadEntry>(
        new EntityInsertionAdapter<DownloadEntry>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntry entity) {
        if (entity.getEditionGuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getEditionGuid());
        }
        final String _tmp = Converters.fromPSDownloadStateToString(entity.getState());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        statement.bindLong(3, entity.getTimestamp());
        final String _tmp_1 = Converters.fromContentOptionsToString(entity.getContentOptions());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        if (entity.getZipLocation() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getZipLocation());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // No conflict clause here, so a duplicate key raises the constraint error that makes the
        // upsertion adapter fall back to the update.
        return "INSERT INTO `DownloadEntry` (`editionGuid`,`state`,`timestamp`,`options`,`zipLocation`) VALUES (?,?,?,?,?)";
      }
    }, new EntityDeletionOrUpdateAdapter<DownloadEntry>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntry entity) {
        if (entity.getEditionGuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getEditionGuid());
        }
        final String _tmp = Converters.fromPSDownloadStateToString(entity.getState());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        statement.bindLong(3, entity.getTimestamp());
        final String _tmp_1 = Converters.fromContentOptionsToString(entity.getContentOptions());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        if (entity.getZipLocation() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getZipLocation());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEditionGuid());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Plain UPDATE keyed on editionGuid; the upsertion adapter reaches it after the insert
        // above hits a key conflict.
        return "UPDATE `DownloadEntry` SET `editionGuid` = ?,`state` = ?,`timestamp` = ?,`options` = ?,`zipLocation` = ? WHERE `editionGuid` = ?";
      }
    });
  }

  // Returns an empty list because every Converters call in this class is static, so no converter
  // instance has to be provided for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Deletes the row whose editionGuid equals item's; endTransaction in the finally block commits
  // only if setTransactionSuccessful was reached, so an exception rolls the delete back.
  @Override
  public void delete(final DownloadEntry item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDownloadEntry.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every entry of items in one transaction, so either all matching rows go or, if a
  // statement throws, none do.
  @Override
  public void delete(final List<DownloadEntry> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDownloadEntry.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs only a SELECT by editionGuid and returns the first matching row as a DownloadEntry, or
  // null when there is none; this method removes no row.
  @Override
  public DownloadEntry deleteDownloadEntry(final String editionGuid) {
    final String _sql = "SELECT * FROM DownloadEntry WHERE editionGuid=?";
    // acquire takes the count of bound arguments, 1 here, and returns a pooled query object that
    // the finally block must release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (editionGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, editionGuid);
    }
    // Room throws here if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
      // result, so a schema change without matching mapping fails here.
      final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "editionGuid");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfContentOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "options");
      final int _cursorIndexOfZipLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "zipLocation");
      final DownloadEntry _result;
      // Only the first row is read; when the guid is not stored, _result stays null.
      if (_cursor.moveToFirst()) {
        _result = new DownloadEntry();
        final String _tmpEditionGuid;
        if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
          _tmpEditionGuid = null;
        } else {
          _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
        }
        _result.setEditionGuid(_tmpEditionGuid);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfState);
        }
        // The stored string is turned back into the state enum by Converters; a NULL column hands
        // null to the converter.
        _result.setState(Converters.fromStringToPSDownloadState(_tmp));
        final long _tmpTimestamp;
        // Read without a null check because the entity field is a primitive long.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfContentOptions)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfContentOptions);
        }
        _result.setContentOptions(Converters.fromStringToContentOptions(_tmp_1));
        final String _tmpZipLocation;
        if (_cursor.isNull(_cursorIndexOfZipLocation)) {
          _tmpZipLocation = null;
        } else {
          _tmpZipLocation = _cursor.getString(_cursorIndexOfZipLocation);
        }
        _result.setZipLocation(_tmpZipLocation);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every path, including when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // The returned LiveData runs the Callable on Room's query executor while observed and again each
  // time the invalidation tracker reports a write to DownloadEntry; the false argument means the
  // query is not wrapped in a transaction.
  @Override
  public LiveData<List<DownloadEntry>> getAllEntries() {
    final String _sql = "SELECT * from DownloadEntry";
    // The query is acquired once here but runs later inside the LiveData, which is why this method
    // makes no assertNotSuspendingTransaction call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"DownloadEntry"}, false, new Callable<List<DownloadEntry>>() {
      @Override
      public List<DownloadEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "editionGuid");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfContentOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "options");
          final int _cursorIndexOfZipLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "zipLocation");
          // The list is sized from the row count so it never regrows; an empty table yields an
          // empty list, not null.
          final List<DownloadEntry> _result = new ArrayList<DownloadEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DownloadEntry _item;
            _item = new DownloadEntry();
            final String _tmpEditionGuid;
            if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
              _tmpEditionGuid = null;
            } else {
              _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
            }
            _item.setEditionGuid(_tmpEditionGuid);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfState);
            }
            _item.setState(Converters.fromStringToPSDownloadState(_tmp));
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.setTimestamp(_tmpTimestamp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfContentOptions)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfContentOptions);
            }
            _item.setContentOptions(Converters.fromStringToContentOptions(_tmp_1));
            final String _tmpZipLocation;
            if (_cursor.isNull(_cursorIndexOfZipLocation)) {
              _tmpZipLocation = null;
            } else {
              _tmpZipLocation = _cursor.getString(_cursorIndexOfZipLocation);
            }
            _item.setZipLocation(_tmpZipLocation);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement is reused by every re-run of this
          // Callable.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when the Callable is garbage-collected, since the
        // LiveData may run it many times.
        _statement.release();
      }
    });
  }

  // Blocking, one-shot form of getAllEntries: same query and mapping, returned as a list that is
  // empty when the table is.
  @Override
  public List<DownloadEntry> getDownloadEntries() {
    final String _sql = "SELECT * from DownloadEntry";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "editionGuid");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfContentOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "options");
      final int _cursorIndexOfZipLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "zipLocation");
      final List<DownloadEntry> _result = new ArrayList<DownloadEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DownloadEntry _item;
        _item = new DownloadEntry();
        final String _tmpEditionGuid;
        if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
          _tmpEditionGuid = null;
        } else {
          _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
        }
        _item.setEditionGuid(_tmpEditionGuid);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfState);
        }
        _item.setState(Converters.fromStringToPSDownloadState(_tmp));
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfContentOptions)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfContentOptions);
        }
        _item.setContentOptions(Converters.fromStringToContentOptions(_tmp_1));
        final String _tmpZipLocation;
        if (_cursor.isNull(_cursorIndexOfZipLocation)) {
          _tmpZipLocation = null;
        } else {
          _tmpZipLocation = _cursor.getString(_cursorIndexOfZipLocation);
        }
        _item.setZipLocation(_tmpZipLocation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same SELECT and mapping as deleteDownloadEntry: returns the row with this editionGuid or null;
  // a null guid binds NULL, which `=` never matches, so the result is null.
  @Override
  public DownloadEntry getDownloadEntry(final String editionGuid) {
    final String _sql = "SELECT * FROM DownloadEntry WHERE editionGuid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (editionGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, editionGuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "editionGuid");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfContentOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "options");
      final int _cursorIndexOfZipLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "zipLocation");
      final DownloadEntry _result;
      if (_cursor.moveToFirst()) {
        _result = new DownloadEntry();
        final String _tmpEditionGuid;
        if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
          _tmpEditionGuid = null;
        } else {
          _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
        }
        _result.setEditionGuid(_tmpEditionGuid);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfState);
        }
        _result.setState(Converters.fromStringToPSDownloadState(_tmp));
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfContentOptions)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfContentOptions);
        }
        _result.setContentOptions(Converters.fromStringToContentOptions(_tmp_1));
        final String _tmpZipLocation;
        if (_cursor.isNull(_cursorIndexOfZipLocation)) {
          _tmpZipLocation = null;
        } else {
          _tmpZipLocation = _cursor.getString(_cursorIndexOfZipLocation);
        }
        _result.setZipLocation(_tmpZipLocation);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the new row id from the INSERT OR IGNORE, or -1 when the row was skipped because of a
  // conflict.
  @Override
  public long insert(final DownloadEntry item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfDownloadEntry.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the list in one transaction; the array has one id per item in list order, with -1 for
  // each skipped item, so entries a and b where only a conflicts give [-1, row id of b].
  @Override
  public long[] insert(final List<DownloadEntry> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long[] _result = __insertionAdapterOfDownloadEntry.insertAndReturnIdsArray(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the stored row with the same editionGuid; the affected-row count from handle is
  // dropped, so a guid with no stored row changes nothing and reports nothing.
  @Override
  public void replace(final DownloadEntry item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDownloadEntry.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates every item in one transaction; an exception on any item rolls back all of them.
  @Override
  public void replace(final List<DownloadEntry> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDownloadEntry.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the entry or, when its key already exists, updates that row, both within one
  // transaction.
  @Override
  public void upsert(final DownloadEntry item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfDownloadEntry.upsert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Upserts the items in list order within a single transaction, so a failure on a later item also
  // undoes the earlier ones.
  @Override
  public void upsert(final List<DownloadEntry> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfDownloadEntry.upsert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
