/*
 * Implements the template pullout DAO on Room, mapping TemplatePullout objects to rows of the
 * TemplatePullout table keyed by sectionid. The constructor builds one statement adapter per kind
 * of write, and each adapter binds the entity's fields to positional parameters. Every write
 * method runs its adapter inside a database transaction that commits only if the adapter returns
 * normally. The single read query maps cursor rows back into new TemplatePullout objects through
 * their setters. Null strings become SQL NULL, and the filtered flag is stored as 1 or 0 both
 * ways.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollario.reader_sdk.component.object.content.template.TemplatePullout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TemplatePulloutDao_Impl extends TemplatePulloutDao {
  /**
   * The database that owns the connection and the transactions for every adapter and query below.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter. Because its SQL uses OR IGNORE, a row whose key already exists is left
   * unchanged, and its id comes back as -1 instead of an error.
   */
  private final EntityInsertionAdapter<TemplatePullout> __insertionAdapterOfTemplatePullout;

  /**
   * Delete adapter. It matches rows by sectionid only, so the other fields of the entity passed in
   * are not used.
   */
  private final EntityDeletionOrUpdateAdapter<TemplatePullout> __deletionAdapterOfTemplatePullout;

  /**
   * Replace adapter. OR REPLACE settles a constraint clash during the update by removing the
   * conflicting row instead of failing.
   */
  private final EntityDeletionOrUpdateAdapter<TemplatePullout> __updateAdapterOfTemplatePullout;

  /**
   * Upsert adapter. Room's EntityUpsertionAdapter tries the plain INSERT first, and if that fails
   * on a unique constraint it runs the UPDATE for the same entity.
   */
  private final EntityUpsertionAdapter<TemplatePullout> __upsertionAdapterOfTemplatePullout;

  public TemplatePulloutDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemplatePullout = new EntityInsertionAdapter<TemplatePullout>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `TemplatePullout` (`filtered`,`name`,`sectionid`,`thumbnail`,`editionGuid`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePullout entity) {
        // The boolean column is written as 1 for true and 0 for false; the query reads it back
        // with != 0.
        final int _tmp = entity.isFiltered() ? 1 : 0;
        statement.bindLong(1, _tmp);
        // Each nullable string gets an explicit bindNull, because bindString does not accept null.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getSectionid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSectionid());
        }
        if (entity.getThumbnail() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getThumbnail());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEditionGuid());
        }
      }
    };
    this.__deletionAdapterOfTemplatePullout = new EntityDeletionOrUpdateAdapter<TemplatePullout>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `TemplatePullout` WHERE `sectionid` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePullout entity) {
        // A null sectionid binds NULL, and `sectionid` = NULL matches no row in SQL, so such an
        // entity deletes nothing.
        if (entity.getSectionid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getSectionid());
        }
      }
    };
    this.__updateAdapterOfTemplatePullout = new EntityDeletionOrUpdateAdapter<TemplatePullout>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR REPLACE `TemplatePullout` SET `filtered` = ?,`name` = ?,`sectionid` = ?,`thumbnail` = ?,`editionGuid` = ? WHERE `sectionid` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePullout entity) {
        final int _tmp = entity.isFiltered() ? 1 : 0;
        statement.bindLong(1, _tmp);
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getSectionid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSectionid());
        }
        if (entity.getThumbnail() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getThumbnail());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEditionGuid());
        }
        // Parameter 6 is the WHERE key and holds the same sectionid as parameter 3. A pullout is
        // therefore updated in place and cannot be moved to another key through replace.
        if (entity.getSectionid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSectionid());
        }
      }
    };
    this.__upsertionAdapterOfTemplatePullout = new EntityUpsertionAdapter<TemplatePullout>(new EntityInsertionAdapter<TemplatePullout>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // This INSERT has no conflict clause, so it fails on an existing key, and that failure
        // tells the upsertion adapter to fall back to the update below.
        return "INSERT INTO `TemplatePullout` (`filtered`,`name`,`sectionid`,`thumbnail`,`editionGuid`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePullout entity) {
        final int _tmp = entity.isFiltered() ? 1 : 0;
        statement.bindLong(1, _tmp);
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getSectionid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSectionid());
        }
        if (entity.getThumbnail() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getThumbnail());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEditionGuid());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<TemplatePullout>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Unlike the replace adapter, this UPDATE has no OR REPLACE, so a clash on another
        // constraint makes the upsert throw.
        return "UPDATE `TemplatePullout` SET `filtered` = ?,`name` = ?,`sectionid` = ?,`thumbnail` = ?,`editionGuid` = ? WHERE `sectionid` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePullout entity) {
        final int _tmp = entity.isFiltered() ? 1 : 0;
        statement.bindLong(1, _tmp);
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getSectionid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSectionid());
        }
        if (entity.getThumbnail() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getThumbnail());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEditionGuid());
        }
        if (entity.getSectionid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSectionid());
        }
      }
    });
  }

  /**
   * No type converters are needed, because every column is a primitive or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(final TemplatePullout template) {
    // Must not run inside a suspending transaction. The finally block always ends the transaction,
    // and it rolls back unless setTransactionSuccessful was reached.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new rowid, or -1 when OR IGNORE skipped an existing row.
      final long _result = __insertionAdapterOfTemplatePullout.insertAndReturnId(template);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insert(final List<TemplatePullout> templates) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one id per input entity, in the same order. For example, a list of three where the
      // second already exists gives [id1, -1, id3]. All the inserts share one transaction.
      final long[] _result = __insertionAdapterOfTemplatePullout.insertAndReturnIdsArray(templates);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TemplatePullout template) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE. A sectionid that is not in the table is not an error; the statement just
      // removes nothing.
      __deletionAdapterOfTemplatePullout.handle(template);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<TemplatePullout> templates) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each entity in turn within one transaction, so an exception rolls back the
      // deletions already made in this call.
      __deletionAdapterOfTemplatePullout.handleMultiple(templates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replace(final TemplatePullout template) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates the row whose sectionid matches. If none matches, nothing is written and no row is
      // created.
      __updateAdapterOfTemplatePullout.handle(template);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replace(final List<TemplatePullout> templates) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTemplatePullout.handleMultiple(templates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final TemplatePullout template) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts or updates by sectionid. For example, a new sectionid adds a row, while an
      // existing one has its name, thumbnail, filtered and editionGuid overwritten.
      __upsertionAdapterOfTemplatePullout.upsert(template);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final List<TemplatePullout> templates) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is upserted on its own inside this one transaction, so a failure undoes the
      // whole list.
      __upsertionAdapterOfTemplatePullout.upsert(templates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TemplatePullout> getTemplatePulloutsByEditionGuid(final String editionGuid) {
    // A null editionGuid binds NULL, and `editionGuid`=NULL is never true in SQL. In that case the
    // query returns an empty list, not the rows that have no edition.
    final String _sql = "SELECT * FROM TemplatePullout WHERE `editionGuid`=?";
    // Taken from Room's statement pool with one argument slot; it must be released in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (editionGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, editionGuid);
    }
    __db.assertNotSuspendingTransaction();
    // The false argument returns the database cursor directly instead of a copy, and null means no
    // cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so a column missing from the result throws instead of reading
      // the wrong field.
      final int _cursorIndexOfFiltered = CursorUtil.getColumnIndexOrThrow(_cursor, "filtered");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSectionid = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionid");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "editionGuid");
      // The list is presized from the row count. An empty result gives an empty list, never null.
      final List<TemplatePullout> _result = new ArrayList<TemplatePullout>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TemplatePullout _item;
        _item = new TemplatePullout();
        final boolean _tmpFiltered;
        final int _tmp;
        // Any nonzero value reads as filtered.
        _tmp = _cursor.getInt(_cursorIndexOfFiltered);
        _tmpFiltered = _tmp != 0;
        _item.setFiltered(_tmpFiltered);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpSectionid;
        if (_cursor.isNull(_cursorIndexOfSectionid)) {
          _tmpSectionid = null;
        } else {
          _tmpSectionid = _cursor.getString(_cursorIndexOfSectionid);
        }
        _item.setSectionid(_tmpSectionid);
        final String _tmpThumbnail;
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _tmpThumbnail = null;
        } else {
          _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpEditionGuid;
        if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
          _tmpEditionGuid = null;
        } else {
          _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
        }
        _item.setEditionGuid(_tmpEditionGuid);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
