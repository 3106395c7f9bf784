/*
 * Stores, finds and removes CachedObject rows in a SQLite table through Room, mapping each
 * object's sixteen fields to columns and back. Writes go through adapters and shared statements
 * built once in the constructor and reused on every call. Each write method opens its own
 * transaction, so a call with a list commits or rolls back as a whole. Reads take a pooled query,
 * bind at most one argument per placeholder, find column indexes by name, and rebuild objects
 * field by field, using Converters to turn the two header fields into strings and back. Every DAO
 * method first checks it is not running inside a suspending transaction, and reads close their
 * cursor and release their query in a finally block.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;
import com.sollario.reader_sdk.component.object.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Concrete DAO over one RoomDatabase. All statement objects are final and built in the
 * constructor, so one instance can serve every caller of the abstract CacheDao methods it
 * overrides. The SQL text, the bind order and the cursor column names must all agree; changing one
 * column means changing each insert, update and read path below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheDao_Impl extends CacheDao {
  // The database every adapter and query in this class runs against. It also owns the transactions
  // that each write method begins and ends.
  private final RoomDatabase __db;

  // Backs both insert overloads. Its statement keeps existing rows when a conflict occurs, so it
  // never overwrites data.
  private final EntityInsertionAdapter<CachedObject> __insertionAdapterOfCachedObject;

  // Backs both delete overloads and matches rows only by the `key` column, so other fields of the
  // passed object play no part in what is removed.
  private final EntityDeletionOrUpdateAdapter<CachedObject> __deletionAdapterOfCachedObject;

  // Backs both replace overloads. It only updates rows that already exist with the same key and
  // never creates a new row.
  private final EntityDeletionOrUpdateAdapter<CachedObject> __updateAdapterOfCachedObject;

  // Reused compiled statement for deleteByKey. It is acquired and released around each call
  // instead of being compiled again each time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  // Reused compiled statement for deleteByFilename, handled with the same acquire and release
  // pattern as the key delete.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByFilename;

  // Backs both upsert overloads by pairing a plain insert with a plain update, so a row is either
  // created or brought up to date.
  private final EntityUpsertionAdapter<CachedObject> __upsertionAdapterOfCachedObject;

  // Only records the SQL and bind logic for each statement. Room's shared statements compile their
  // SQL when first acquired, so building the DAO does not touch the database.
  public CacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCachedObject = new EntityInsertionAdapter<CachedObject>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR IGNORE means a row whose key, or any other unique column, already exists is skipped
        // silently, not replaced. Android's SQLite insert then reports -1 instead of a row id,
        // which is what insert() hands back to its caller.
        return "INSERT OR IGNORE INTO `CachedObject` (`dirPath`,`filename`,`androidDownloadId`,`key`,`type`,`url`,`hashedUrl`,`isFromCache`,`isFromZip;`,`etag`,`serverDate`,`lastModified`,`ttl`,`softTtl`,`responseHeaders`,`allResponseHeaders`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the sixteen placeholders in the same order as the column list above, starting at
      // index 1. Swapping two lines here would write values into the wrong columns without any
      // error.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CachedObject entity) {
        // Nullable object fields go through bindNull, because binding a null String would throw.
        // The same pattern repeats for every String column.
        if (entity.getDirPath() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDirPath());
        }
        if (entity.getFilename() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFilename());
        }
        // The download id is a primitive long, so it can never be null and is bound directly. A
        // missing id is whatever default the entity holds.
        statement.bindLong(3, entity.getDownloadId());
        if (entity.getKey() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getKey());
        }
        if (entity.getType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getUrl());
        }
        if (entity.getHashedUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getHashedUrl());
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The read paths turn
        // any non-zero value back into true.
        final int _tmp = entity.isFromCache() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        // etag, the dates, the TTLs and both header fields are read straight from public fields,
        // not through getters, so renaming those fields breaks these lines.
        if (entity.etag == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.etag);
        }
        // The four timing values are primitive longs, bound as they are with no unit conversion.
        // The reads get back exactly the numbers stored here.
        statement.bindLong(11, entity.serverDate);
        statement.bindLong(12, entity.lastModified);
        statement.bindLong(13, entity.ttl);
        statement.bindLong(14, entity.softTtl);
        // The response header map is stored as one string made by Converters. If the converter
        // returns null, the column is bound to NULL rather than to a string.
        final String _tmp_2 = Converters.fromMapStringStringToString(entity.responseHeaders);
        if (_tmp_2 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_2);
        }
        // The full header list is stored the same way through a second converter, with a null
        // result again written as SQL NULL.
        final String _tmp_3 = Converters.fromHeaderListToString(entity.allResponseHeaders);
        if (_tmp_3 == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, _tmp_3);
        }
      }
    };
    // Delete statement keyed on `key` alone. An entity whose key matches no row deletes nothing
    // and raises no error.
    this.__deletionAdapterOfCachedObject = new EntityDeletionOrUpdateAdapter<CachedObject>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `CachedObject` WHERE `key` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CachedObject entity) {
        // A null key binds NULL, and `key` = NULL is never true in SQL, so deleting an object
        // without a key removes no rows.
        if (entity.getKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getKey());
        }
      }
    };
    // Update used by replace(). Unlike the upsert pair below, it does not fall back to an insert
    // when no row matches.
    this.__updateAdapterOfCachedObject = new EntityDeletionOrUpdateAdapter<CachedObject>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means that if the new values break a unique constraint held by a different
        // row, SQLite deletes that other row instead of failing the update. When no row has the
        // given key, nothing changes.
        return "UPDATE OR REPLACE `CachedObject` SET `dirPath` = ?,`filename` = ?,`androidDownloadId` = ?,`key` = ?,`type` = ?,`url` = ?,`hashedUrl` = ?,`isFromCache` = ?,`isFromZip;` = ?,`etag` = ?,`serverDate` = ?,`lastModified` = ?,`ttl` = ?,`softTtl` = ?,`responseHeaders` = ?,`allResponseHeaders` = ? WHERE `key` = ?";
      }

      // Binds seventeen values: the sixteen SET columns in table order, then the key again for the
      // WHERE clause. Both key bindings come from the same getter.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CachedObject entity) {
        if (entity.getDirPath() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDirPath());
        }
        if (entity.getFilename() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFilename());
        }
        statement.bindLong(3, entity.getDownloadId());
        // The key is written back into itself. Because the WHERE clause uses the same value, an
        // update can never move a row to a different key.
        if (entity.getKey() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getKey());
        }
        if (entity.getType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getUrl());
        }
        if (entity.getHashedUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getHashedUrl());
        }
        final int _tmp = entity.isFromCache() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (entity.etag == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.etag);
        }
        statement.bindLong(11, entity.serverDate);
        statement.bindLong(12, entity.lastModified);
        statement.bindLong(13, entity.ttl);
        statement.bindLong(14, entity.softTtl);
        final String _tmp_2 = Converters.fromMapStringStringToString(entity.responseHeaders);
        if (_tmp_2 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_2);
        }
        final String _tmp_3 = Converters.fromHeaderListToString(entity.allResponseHeaders);
        if (_tmp_3 == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, _tmp_3);
        }
        // Parameter 17 selects the row to update. With a null key it binds NULL, which matches
        // nothing, so the update affects no rows.
        if (entity.getKey() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getKey());
        }
      }
    };
    // Shared statement for deleteByKey. Unlike the entity delete adapter, it takes a bare key
    // string, so a caller does not need a full object.
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // SQLite table names are case-insensitive, so cachedobject here names the same table as
        // `CachedObject` in the adapters.
        final String _query = "DELETE FROM cachedobject WHERE `key`=?";
        return _query;
      }
    };
    // Shared statement for deleteByFilename, built the same way as the key delete statement just
    // above.
    this.__preparedStmtOfDeleteByFilename = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Nothing here limits the match to one row, so every row with this filename is removed in
        // one call.
        final String _query = "DELETE FROM cachedobject WHERE filename=?";
        return _query;
      }
    };
    // The insert half has no conflict clause, so a duplicate key raises a constraint error. Room's
    // upsertion adapter catches that unique-constraint failure and runs the update half for the
    // same entity.
    this.__upsertionAdapterOfCachedObject = new EntityUpsertionAdapter<CachedObject>(new EntityInsertionAdapter<CachedObject>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Same column list and bind order as the ignoring insert, differing only in the missing OR
        // IGNORE. That difference is what makes the fallback to update happen.
        return "INSERT INTO `CachedObject` (`dirPath`,`filename`,`androidDownloadId`,`key`,`type`,`url`,`hashedUrl`,`isFromCache`,`isFromZip;`,`etag`,`serverDate`,`lastModified`,`ttl`,`softTtl`,`responseHeaders`,`allResponseHeaders`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Bind logic repeated from the insert adapter. The insert and update halves must bind the
      // same columns so an upsert writes identical data whichever path it takes.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CachedObject entity) {
        if (entity.getDirPath() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDirPath());
        }
        if (entity.getFilename() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFilename());
        }
        statement.bindLong(3, entity.getDownloadId());
        if (entity.getKey() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getKey());
        }
        if (entity.getType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getUrl());
        }
        if (entity.getHashedUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getHashedUrl());
        }
        final int _tmp = entity.isFromCache() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (entity.etag == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.etag);
        }
        statement.bindLong(11, entity.serverDate);
        statement.bindLong(12, entity.lastModified);
        statement.bindLong(13, entity.ttl);
        statement.bindLong(14, entity.softTtl);
        final String _tmp_2 = Converters.fromMapStringStringToString(entity.responseHeaders);
        if (_tmp_2 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_2);
        }
        final String _tmp_3 = Converters.fromHeaderListToString(entity.allResponseHeaders);
        if (_tmp_3 == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, _tmp_3);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<CachedObject>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Plain UPDATE with no OR REPLACE, so during an upsert a clash on another unique column
        // fails instead of deleting some other row.
        return "UPDATE `CachedObject` SET `dirPath` = ?,`filename` = ?,`androidDownloadId` = ?,`key` = ?,`type` = ?,`url` = ?,`hashedUrl` = ?,`isFromCache` = ?,`isFromZip;` = ?,`etag` = ?,`serverDate` = ?,`lastModified` = ?,`ttl` = ?,`softTtl` = ?,`responseHeaders` = ?,`allResponseHeaders` = ? WHERE `key` = ?";
      }

      // Same seventeen-parameter layout as the replace adapter: sixteen SET values, then the key
      // for the WHERE clause.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CachedObject entity) {
        if (entity.getDirPath() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDirPath());
        }
        if (entity.getFilename() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFilename());
        }
        statement.bindLong(3, entity.getDownloadId());
        if (entity.getKey() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getKey());
        }
        if (entity.getType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getUrl());
        }
        if (entity.getHashedUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getHashedUrl());
        }
        final int _tmp = entity.isFromCache() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (entity.etag == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.etag);
        }
        statement.bindLong(11, entity.serverDate);
        statement.bindLong(12, entity.lastModified);
        statement.bindLong(13, entity.ttl);
        statement.bindLong(14, entity.softTtl);
        final String _tmp_2 = Converters.fromMapStringStringToString(entity.responseHeaders);
        if (_tmp_2 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_2);
        }
        final String _tmp_3 = Converters.fromHeaderListToString(entity.allResponseHeaders);
        if (_tmp_3 == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, _tmp_3);
        }
        // Binds the key for the WHERE clause, so the upsert's update step targets the row whose
        // insert just clashed on that key.
        if (entity.getKey() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getKey());
        }
      }
    });
  }

  // Returns an empty list, so no converter instances need to be supplied to the database for this
  // DAO; the Converters methods are called through the class name.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Removes the row whose key matches item's key, inside its own transaction. The count of deleted
  // rows that handle returns is dropped.
  @Override
  public void delete(final CachedObject item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The transaction is only marked successful if handle returns normally. If it throws,
      // endTransaction in the finally block rolls the change back.
      __deletionAdapterOfCachedObject.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each listed object by key in one transaction. If any delete throws, none of them are
  // kept; an empty list commits an empty transaction.
  @Override
  public void delete(final List<CachedObject> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple reuses one compiled delete statement for every item in the list, binding
      // each item's key in turn.
      __deletionAdapterOfCachedObject.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every row whose key equals key. A missing key is a no-op, not an error.
  @Override
  public void deleteByKey(final String key) {
    __db.assertNotSuspendingTransaction();
    // Acquiring lends out the shared compiled statement. It must be handed back through release
    // even on failure, which the outer finally below does.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
    int _argIndex = 1;
    // Binding NULL for a null key makes the `key`=? test false for every row, so deleteByKey(null)
    // deletes nothing.
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    // The bind happens before the transaction and the release wraps it, so the statement is
    // returned even if beginTransaction throws.
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of rows removed, which this method drops, so
        // callers cannot tell a hit from a miss.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returns the statement to its holder so the next deleteByKey call can reuse it instead of
      // compiling a new one.
      __preparedStmtOfDeleteByKey.release(_stmt);
    }
  }

  // Removes all rows with this filename in one transaction, using the same acquire, bind, execute
  // and release steps as deleteByKey.
  @Override
  public void deleteByFilename(final String filename) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFilename.acquire();
    int _argIndex = 1;
    // A null filename binds NULL, which never equals any row's filename, so nothing is deleted.
    if (filename == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filename);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released in the outer finally so the shared statement is freed whether the delete
      // succeeds, fails or never starts.
      __preparedStmtOfDeleteByFilename.release(_stmt);
    }
  }

  // Loads every row into a new list in one pass. An empty table gives an empty list, never null.
  @Override
  public List<CachedObject> getAllCachedObjects() {
    final String _sql = "SELECT * FROM cachedobject";
    // No arguments are bound, so the pooled query is acquired with a count of zero.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Rejects a call made from inside a suspending transaction before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    // Runs the query and returns a cursor that must be closed; the finally block below closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once, before the loop, and throws if the column is absent,
      // so a schema mismatch fails before any row is read.
      final int _cursorIndexOfDirPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dirPath");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "androidDownloadId");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfHashedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "hashedUrl");
      final int _cursorIndexOfIsFromCache = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromCache");
      final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromZip;");
      final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfServerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDate");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final int _cursorIndexOfTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "ttl");
      final int _cursorIndexOfSoftTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "softTtl");
      final int _cursorIndexOfResponseHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "responseHeaders");
      final int _cursorIndexOfAllResponseHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "allResponseHeaders");
      // getCount is used only as the list's starting capacity. For example, three rows start a
      // list of capacity 3 that ends with three items.
      final List<CachedObject> _result = new ArrayList<CachedObject>(_cursor.getCount());
      // moveToNext starts before the first row, so the first call lands on row one and the loop
      // ends once the last row is passed.
      while (_cursor.moveToNext()) {
        final CachedObject _item;
        _item = new CachedObject();
        final String _tmpDirPath;
        if (_cursor.isNull(_cursorIndexOfDirPath)) {
          _tmpDirPath = null;
        } else {
          _tmpDirPath = _cursor.getString(_cursorIndexOfDirPath);
        }
        _item.setDirPath(_tmpDirPath);
        final String _tmpFilename;
        if (_cursor.isNull(_cursorIndexOfFilename)) {
          _tmpFilename = null;
        } else {
          _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        }
        _item.setFilename(_tmpFilename);
        final long _tmpDownloadId;
        // The download id column is read with getLong and no null check; SQLite returns 0 for a
        // NULL there, so a missing id comes back as 0.
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _item.setKey(_tmpKey);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpHashedUrl;
        if (_cursor.isNull(_cursorIndexOfHashedUrl)) {
          _tmpHashedUrl = null;
        } else {
          _tmpHashedUrl = _cursor.getString(_cursorIndexOfHashedUrl);
        }
        _item.setHashedUrl(_tmpHashedUrl);
        final boolean _tmpIsFromCache;
        final int _tmp;
        // Reads the stored integer and treats any non-zero value as true, so 1 and even 2 both
        // give true and only 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfIsFromCache);
        _tmpIsFromCache = _tmp != 0;
        _item.setIsFromCache(_tmpIsFromCache);
        final boolean _tmpIsFromZip;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFromZip);
        _tmpIsFromZip = _tmp_1 != 0;
        _item.setIsFromZip(_tmpIsFromZip);
        // etag is checked for NULL first because the field is a String; the four long fields that
        // follow are read without a check.
        if (_cursor.isNull(_cursorIndexOfEtag)) {
          _item.etag = null;
        } else {
          _item.etag = _cursor.getString(_cursorIndexOfEtag);
        }
        // The four timing fields are copied as they are. A NULL in any of them reads back as 0
        // through getLong.
        _item.serverDate = _cursor.getLong(_cursorIndexOfServerDate);
        _item.lastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _item.ttl = _cursor.getLong(_cursorIndexOfTtl);
        _item.softTtl = _cursor.getLong(_cursorIndexOfSoftTtl);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfResponseHeaders)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfResponseHeaders);
        }
        // The header string, or null, goes to Converters to rebuild the map, so what a null or
        // empty column turns into depends on that converter.
        _item.responseHeaders = Converters.fromStringToMapStringString(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAllResponseHeaders)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfAllResponseHeaders);
        }
        // The full header list is rebuilt the same way as the map, through its own converter
        // method.
        _item.allResponseHeaders = Converters.fromStringToHeaderList(_tmp_3);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is returned to Room's pool, and both happen even
      // when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row with this key, or null when there is none. Its mapping matches
  // getAllCachedObjects but runs for one row at most.
  @Override
  public CachedObject getCachedObjectByKey(final String key) {
    // LIMIT 1 lets SQLite stop after the first match. The query picks the row by key, as the
    // delete and update statements do.
    final String _sql = "SELECT * FROM cachedobject WHERE `key`=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and the `key`=? test is then false for every row, so the lookup
    // returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDirPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dirPath");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "androidDownloadId");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfHashedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "hashedUrl");
      final int _cursorIndexOfIsFromCache = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromCache");
      final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromZip;");
      final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfServerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDate");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final int _cursorIndexOfTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "ttl");
      final int _cursorIndexOfSoftTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "softTtl");
      final int _cursorIndexOfResponseHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "responseHeaders");
      final int _cursorIndexOfAllResponseHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "allResponseHeaders");
      final CachedObject _result;
      // moveToFirst returns false on an empty result, which sends control to the branch that
      // returns null.
      if (_cursor.moveToFirst()) {
        _result = new CachedObject();
        final String _tmpDirPath;
        if (_cursor.isNull(_cursorIndexOfDirPath)) {
          _tmpDirPath = null;
        } else {
          _tmpDirPath = _cursor.getString(_cursorIndexOfDirPath);
        }
        _result.setDirPath(_tmpDirPath);
        final String _tmpFilename;
        if (_cursor.isNull(_cursorIndexOfFilename)) {
          _tmpFilename = null;
        } else {
          _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        }
        _result.setFilename(_tmpFilename);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _result.setKey(_tmpKey);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpHashedUrl;
        if (_cursor.isNull(_cursorIndexOfHashedUrl)) {
          _tmpHashedUrl = null;
        } else {
          _tmpHashedUrl = _cursor.getString(_cursorIndexOfHashedUrl);
        }
        _result.setHashedUrl(_tmpHashedUrl);
        final boolean _tmpIsFromCache;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFromCache);
        _tmpIsFromCache = _tmp != 0;
        _result.setIsFromCache(_tmpIsFromCache);
        final boolean _tmpIsFromZip;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFromZip);
        _tmpIsFromZip = _tmp_1 != 0;
        _result.setIsFromZip(_tmpIsFromZip);
        if (_cursor.isNull(_cursorIndexOfEtag)) {
          _result.etag = null;
        } else {
          _result.etag = _cursor.getString(_cursorIndexOfEtag);
        }
        _result.serverDate = _cursor.getLong(_cursorIndexOfServerDate);
        _result.lastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _result.ttl = _cursor.getLong(_cursorIndexOfTtl);
        _result.softTtl = _cursor.getLong(_cursorIndexOfSoftTtl);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfResponseHeaders)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfResponseHeaders);
        }
        _result.responseHeaders = Converters.fromStringToMapStringString(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAllResponseHeaders)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfAllResponseHeaders);
        }
        _result.allResponseHeaders = Converters.fromStringToHeaderList(_tmp_3);
      } else {
        // No matching row gives null, not an empty object, so callers must check before using the
        // result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up a row by url and returns null when nothing matches, including when url is null.
  @Override
  public CachedObject getCachedObjectByUrl(final String url) {
    // There is no ORDER BY, so if several rows share this url the query does not fix which one
    // LIMIT 1 returns.
    final String _sql = "SELECT * FROM cachedobject WHERE url=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null url binds NULL, which matches no row under =, so the method then returns null.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDirPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dirPath");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "androidDownloadId");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfHashedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "hashedUrl");
      final int _cursorIndexOfIsFromCache = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromCache");
      final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromZip;");
      final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfServerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDate");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final int _cursorIndexOfTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "ttl");
      final int _cursorIndexOfSoftTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "softTtl");
      final int _cursorIndexOfResponseHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "responseHeaders");
      final int _cursorIndexOfAllResponseHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "allResponseHeaders");
      final CachedObject _result;
      if (_cursor.moveToFirst()) {
        _result = new CachedObject();
        final String _tmpDirPath;
        if (_cursor.isNull(_cursorIndexOfDirPath)) {
          _tmpDirPath = null;
        } else {
          _tmpDirPath = _cursor.getString(_cursorIndexOfDirPath);
        }
        _result.setDirPath(_tmpDirPath);
        final String _tmpFilename;
        if (_cursor.isNull(_cursorIndexOfFilename)) {
          _tmpFilename = null;
        } else {
          _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        }
        _result.setFilename(_tmpFilename);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _result.setKey(_tmpKey);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpHashedUrl;
        if (_cursor.isNull(_cursorIndexOfHashedUrl)) {
          _tmpHashedUrl = null;
        } else {
          _tmpHashedUrl = _cursor.getString(_cursorIndexOfHashedUrl);
        }
        _result.setHashedUrl(_tmpHashedUrl);
        final boolean _tmpIsFromCache;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFromCache);
        _tmpIsFromCache = _tmp != 0;
        _result.setIsFromCache(_tmpIsFromCache);
        final boolean _tmpIsFromZip;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFromZip);
        _tmpIsFromZip = _tmp_1 != 0;
        _result.setIsFromZip(_tmpIsFromZip);
        if (_cursor.isNull(_cursorIndexOfEtag)) {
          _result.etag = null;
        } else {
          _result.etag = _cursor.getString(_cursorIndexOfEtag);
        }
        _result.serverDate = _cursor.getLong(_cursorIndexOfServerDate);
        _result.lastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _result.ttl = _cursor.getLong(_cursorIndexOfTtl);
        _result.softTtl = _cursor.getLong(_cursorIndexOfSoftTtl);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfResponseHeaders)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfResponseHeaders);
        }
        _result.responseHeaders = Converters.fromStringToMapStringString(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAllResponseHeaders)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfAllResponseHeaders);
        }
        _result.allResponseHeaders = Converters.fromStringToHeaderList(_tmp_3);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds one row by etag and returns null when no row has it.
  @Override
  public CachedObject getCachedObjectByEtag(final String etag) {
    // etag is not the column the writes match on, so several rows may share one value; with no
    // ORDER BY the one returned is not fixed.
    final String _sql = "SELECT * FROM cachedobject WHERE etag=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Passing a null etag never finds rows whose etag column is NULL, because NULL = NULL is not
    // true in SQL.
    if (etag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, etag);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDirPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dirPath");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "androidDownloadId");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfHashedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "hashedUrl");
      final int _cursorIndexOfIsFromCache = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromCache");
      final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromZip;");
      final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfServerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDate");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final int _cursorIndexOfTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "ttl");
      final int _cursorIndexOfSoftTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "softTtl");
      final int _cursorIndexOfResponseHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "responseHeaders");
      final int _cursorIndexOfAllResponseHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "allResponseHeaders");
      final CachedObject _result;
      if (_cursor.moveToFirst()) {
        _result = new CachedObject();
        final String _tmpDirPath;
        if (_cursor.isNull(_cursorIndexOfDirPath)) {
          _tmpDirPath = null;
        } else {
          _tmpDirPath = _cursor.getString(_cursorIndexOfDirPath);
        }
        _result.setDirPath(_tmpDirPath);
        final String _tmpFilename;
        if (_cursor.isNull(_cursorIndexOfFilename)) {
          _tmpFilename = null;
        } else {
          _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        }
        _result.setFilename(_tmpFilename);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _result.setKey(_tmpKey);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpHashedUrl;
        if (_cursor.isNull(_cursorIndexOfHashedUrl)) {
          _tmpHashedUrl = null;
        } else {
          _tmpHashedUrl = _cursor.getString(_cursorIndexOfHashedUrl);
        }
        _result.setHashedUrl(_tmpHashedUrl);
        final boolean _tmpIsFromCache;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFromCache);
        _tmpIsFromCache = _tmp != 0;
        _result.setIsFromCache(_tmpIsFromCache);
        final boolean _tmpIsFromZip;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFromZip);
        _tmpIsFromZip = _tmp_1 != 0;
        _result.setIsFromZip(_tmpIsFromZip);
        if (_cursor.isNull(_cursorIndexOfEtag)) {
          _result.etag = null;
        } else {
          _result.etag = _cursor.getString(_cursorIndexOfEtag);
        }
        _result.serverDate = _cursor.getLong(_cursorIndexOfServerDate);
        _result.lastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _result.ttl = _cursor.getLong(_cursorIndexOfTtl);
        _result.softTtl = _cursor.getLong(_cursorIndexOfSoftTtl);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfResponseHeaders)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfResponseHeaders);
        }
        _result.responseHeaders = Converters.fromStringToMapStringString(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAllResponseHeaders)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfAllResponseHeaders);
        }
        _result.allResponseHeaders = Converters.fromStringToHeaderList(_tmp_3);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds one row by filename. This matches the column that deleteByFilename uses, so a row found
  // here would also be removed there.
  @Override
  public CachedObject getCachedObjectByFilename(final String filename) {
    // Filenames can repeat across rows, so LIMIT 1 returns a single one of them, and which one is
    // not set by the query.
    final String _sql = "SELECT * FROM cachedobject WHERE filename=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (filename == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filename);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDirPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dirPath");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "androidDownloadId");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfHashedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "hashedUrl");
      final int _cursorIndexOfIsFromCache = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromCache");
      final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromZip;");
      final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfServerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDate");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final int _cursorIndexOfTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "ttl");
      final int _cursorIndexOfSoftTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "softTtl");
      final int _cursorIndexOfResponseHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "responseHeaders");
      final int _cursorIndexOfAllResponseHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "allResponseHeaders");
      final CachedObject _result;
      if (_cursor.moveToFirst()) {
        _result = new CachedObject();
        final String _tmpDirPath;
        if (_cursor.isNull(_cursorIndexOfDirPath)) {
          _tmpDirPath = null;
        } else {
          _tmpDirPath = _cursor.getString(_cursorIndexOfDirPath);
        }
        _result.setDirPath(_tmpDirPath);
        final String _tmpFilename;
        if (_cursor.isNull(_cursorIndexOfFilename)) {
          _tmpFilename = null;
        } else {
          _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        }
        _result.setFilename(_tmpFilename);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _result.setKey(_tmpKey);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpHashedUrl;
        if (_cursor.isNull(_cursorIndexOfHashedUrl)) {
          _tmpHashedUrl = null;
        } else {
          _tmpHashedUrl = _cursor.getString(_cursorIndexOfHashedUrl);
        }
        _result.setHashedUrl(_tmpHashedUrl);
        final boolean _tmpIsFromCache;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFromCache);
        _tmpIsFromCache = _tmp != 0;
        _result.setIsFromCache(_tmpIsFromCache);
        final boolean _tmpIsFromZip;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFromZip);
        _tmpIsFromZip = _tmp_1 != 0;
        _result.setIsFromZip(_tmpIsFromZip);
        if (_cursor.isNull(_cursorIndexOfEtag)) {
          _result.etag = null;
        } else {
          _result.etag = _cursor.getString(_cursorIndexOfEtag);
        }
        _result.serverDate = _cursor.getLong(_cursorIndexOfServerDate);
        _result.lastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _result.ttl = _cursor.getLong(_cursorIndexOfTtl);
        _result.softTtl = _cursor.getLong(_cursorIndexOfSoftTtl);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfResponseHeaders)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfResponseHeaders);
        }
        _result.responseHeaders = Converters.fromStringToMapStringString(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAllResponseHeaders)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfAllResponseHeaders);
        }
        _result.allResponseHeaders = Converters.fromStringToHeaderList(_tmp_3);
      } else {
        // Returns null when no row has this filename, the same as the other single-row lookups.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one row by hashedUrl, binding the value the same way as the url lookup.
  @Override
  public CachedObject getCachedObjectByHashedUrl(final String hashedUrl) {
    // As with url, more than one row may match; with no ORDER BY, the row LIMIT 1 keeps is not set
    // by the query.
    final String _sql = "SELECT * FROM cachedobject WHERE hashedUrl=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (hashedUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hashedUrl);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDirPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dirPath");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "androidDownloadId");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfHashedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "hashedUrl");
      final int _cursorIndexOfIsFromCache = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromCache");
      final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromZip;");
      final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfServerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDate");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final int _cursorIndexOfTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "ttl");
      final int _cursorIndexOfSoftTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "softTtl");
      final int _cursorIndexOfResponseHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "responseHeaders");
      final int _cursorIndexOfAllResponseHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "allResponseHeaders");
      final CachedObject _result;
      if (_cursor.moveToFirst()) {
        _result = new CachedObject();
        final String _tmpDirPath;
        if (_cursor.isNull(_cursorIndexOfDirPath)) {
          _tmpDirPath = null;
        } else {
          _tmpDirPath = _cursor.getString(_cursorIndexOfDirPath);
        }
        _result.setDirPath(_tmpDirPath);
        final String _tmpFilename;
        if (_cursor.isNull(_cursorIndexOfFilename)) {
          _tmpFilename = null;
        } else {
          _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        }
        _result.setFilename(_tmpFilename);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _result.setKey(_tmpKey);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpHashedUrl;
        if (_cursor.isNull(_cursorIndexOfHashedUrl)) {
          _tmpHashedUrl = null;
        } else {
          _tmpHashedUrl = _cursor.getString(_cursorIndexOfHashedUrl);
        }
        _result.setHashedUrl(_tmpHashedUrl);
        final boolean _tmpIsFromCache;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFromCache);
        _tmpIsFromCache = _tmp != 0;
        _result.setIsFromCache(_tmpIsFromCache);
        final boolean _tmpIsFromZip;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFromZip);
        _tmpIsFromZip = _tmp_1 != 0;
        _result.setIsFromZip(_tmpIsFromZip);
        if (_cursor.isNull(_cursorIndexOfEtag)) {
          _result.etag = null;
        } else {
          _result.etag = _cursor.getString(_cursorIndexOfEtag);
        }
        _result.serverDate = _cursor.getLong(_cursorIndexOfServerDate);
        _result.lastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _result.ttl = _cursor.getLong(_cursorIndexOfTtl);
        _result.softTtl = _cursor.getLong(_cursorIndexOfSoftTtl);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfResponseHeaders)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfResponseHeaders);
        }
        _result.responseHeaders = Converters.fromStringToMapStringString(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAllResponseHeaders)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfAllResponseHeaders);
        }
        _result.allResponseHeaders = Converters.fromStringToHeaderList(_tmp_3);
      } else {
        // Null result when no row matches, which also covers a null hashedUrl argument.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts stored rows whose key appears in keys. Each row counts once, so duplicate keys in the
  // list do not raise the count: ["a","a"] with one stored "a" gives 1.
  @Override
  public int getCachedObjectCount(final List<String> keys) {
    // The SQL is built at call time because the number of placeholders depends on the list size.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT COUNT(`key`) FROM cachedobject WHERE `key` in (");
    // A null list still gets one placeholder, which is bound to NULL below. No key equals NULL, so
    // the count is 0.
    final int _inputSize = keys == null ? 1 : keys.size();
    // Adds one comma-separated ? per key. Two keys give "in (?,?)", bound to argument indexes 1
    // and 2.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The pooled query is acquired with the same count as the placeholders, so every ? has a slot
    // to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // This branch pairs with the single placeholder chosen for a null list, keeping argument count
    // and placeholder count equal.
    if (keys == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : keys) {
        // A null item binds NULL in its slot. It matches no row, but the index still advances so
        // later keys stay in their places.
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        // Moves to the next placeholder after every item, null or not, so keys[i] always lands at
        // index i + 1.
        _argIndex++;
      }
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT always yields one row, so column 0 holds the count; the fallback to 0 covers a
      // cursor that comes back empty.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Closes the cursor and then returns the query to the pool, even if reading the count
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Adds the object unless a row with the same key or other unique value exists. Returns the new
  // row id, or -1 when the insert was ignored.
  @Override
  public long insert(final CachedObject item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId runs the OR IGNORE statement, so a duplicate is skipped and never raises
      // an error here.
      final long _result = __insertionAdapterOfCachedObject.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts a list in one transaction, so either all the non-ignored rows are added or, if
  // something throws, none are.
  @Override
  public long[] insert(final List<CachedObject> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned array follows the list order, one entry per item, with -1 for each item
      // skipped as a duplicate. An empty list gives an empty array.
      final long[] _result = __insertionAdapterOfCachedObject.insertAndReturnIdsArray(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Despite its name this only updates: an object whose key is not stored changes nothing and is
  // not inserted.
  @Override
  public void replace(final CachedObject item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the UPDATE OR REPLACE adapter, so a clash on another unique column removes the
      // clashing row instead of failing.
      __updateAdapterOfCachedObject.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates each listed object by key inside one transaction, so a failure on any item rolls back
  // all of them.
  @Override
  public void replace(final List<CachedObject> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the update once per item. Items with unknown keys simply
      // match no row.
      __updateAdapterOfCachedObject.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the object, or updates the stored row when its key already exists. This is the write
  // that both adds and refreshes rows.
  @Override
  public void upsert(final CachedObject item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter tries the plain insert first and runs the plain update only when the insert
      // hits a unique-constraint error. Other errors propagate and the transaction rolls back.
      __upsertionAdapterOfCachedObject.upsert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Upserts each listed object inside one transaction, so the list is added or updated as a single
  // unit.
  @Override
  public void upsert(final List<CachedObject> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each item goes through the same insert-then-update fallback in list order. If an error
      // other than the handled constraint clash occurs, the whole list rolls back.
      __upsertionAdapterOfCachedObject.upsert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
