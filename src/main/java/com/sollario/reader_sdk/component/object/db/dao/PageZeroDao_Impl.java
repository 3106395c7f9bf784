/*
 * Stores and reads PageZero rows in the `PageZero` table of a Room database, as the concrete form
 * of the abstract PageZeroDao. The constructor builds the statement adapters: insert-or-ignore,
 * delete by id, update-or-replace by id, and an insert-then-update upsert pair. Each adapter binds
 * the same 23 entity fields in one fixed column order. One cursor-to-entity converter serves the
 * list, single-row and LiveData reads, and each of these runs a SupportSQLiteQuery supplied by the
 * caller. Entity writes, and the calls that delegate to the base class, run inside a
 * begin/success/end transaction on the shared database, so an exception rolls back what they
 * wrote.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollario.reader_sdk.component.object.content.PageZero;
import com.sollario.reader_sdk.component.object.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every database call here goes through __db; the adapters are created once in the constructor and
 * reused by every later call.
 */
@SuppressWarnings("unchecked")
public final class PageZeroDao_Impl extends PageZeroDao {
  /**
   * Database behind all adapters, cursor queries, transactions and the invalidation tracker used
   * for LiveData.
   */
  private final RoomDatabase __db;

  /**
   * Runs INSERT OR IGNORE, so a row whose key clashes with an existing row is skipped instead of
   * throwing, and SQLite reports -1 as its row id.
   */
  private final EntityInsertionAdapter<PageZero> __insertionAdapterOfPageZero;

  /**
   * Deletes by `id` only; no other field of the passed entity is read.
   */
  private final EntityDeletionOrUpdateAdapter<PageZero> __deletionAdapterOfPageZero;

  /**
   * Rewrites every column of the row whose `id` matches. OR REPLACE makes SQLite delete any other
   * row the new values would clash with on a unique column, rather than failing.
   */
  private final EntityDeletionOrUpdateAdapter<PageZero> __updateAdapterOfPageZero;

  /**
   * Used only by upsert(List). It tries a plain INSERT and, when that fails on a uniqueness
   * constraint, runs the UPDATE for the same entity instead.
   */
  private final EntityUpsertionAdapter<PageZero> __upsertionAdapterOfPageZero;

  /**
   * Only builds the adapters against the same database; each one prepares its SQL from createQuery
   * and binds an entity on every execution, so nothing is queried here.
   */
  public PageZeroDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPageZero = new EntityInsertionAdapter<PageZero>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes the placeholder numbers used in bind. For example, the 9th
        // column, uniqueId, takes index 9 and is filled from getPubGuid, while `id`, the 11th,
        // takes getId.
        return "INSERT OR IGNORE INTO `PageZero` (`offlineImage`,`webviewUrl`,`sections`,`editionGuid`,`name`,`pageCount`,`pageNum`,`parentPage`,`uniqueId`,`iosPid`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Nullable string fields bind SQL NULL rather than passing null to bindString. Int, long and
      // boolean fields are bound directly and have no null case.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PageZero entity) {
        if (entity.getOfflineImage() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getOfflineImage());
        }
        if (entity.getWebviewUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getWebviewUrl());
        }
        // sections is turned into a single string by Converters.fromStringToReaderSectionList
        // before binding; a null from that conversion is stored as SQL NULL.
        final String _tmp = Converters.fromStringToReaderSectionList(entity.getSections());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getName());
        }
        // pageCount, pageNum and parentPage are stored as SQLite integers and come back through
        // getInt in the cursor converter.
        statement.bindLong(6, entity.getPageCount());
        statement.bindLong(7, entity.getPageNum());
        statement.bindLong(8, entity.getParentPage());
        if (entity.getPubGuid() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getIosPid());
        }
        if (entity.getId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getFileName());
        }
        // Booleans are stored as 1 or 0; for example, a bookmarked page binds 1 at index 16.
        final int _tmp_1 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(16, _tmp_1);
        final int _tmp_2 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
        if (entity.getPageType() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getKey());
        }
        final int _tmp_3 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(21, _tmp_3);
        final int _tmp_4 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(22, _tmp_4);
        // lastModified is bound as a full long and read back with getLong, so no range is lost.
        statement.bindLong(23, entity.getLastModified());
      }
    };
    this.__deletionAdapterOfPageZero = new EntityDeletionOrUpdateAdapter<PageZero>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A null id binds NULL, and `id = NULL` is never true in SQL, so such an entity deletes
        // nothing.
        return "DELETE FROM `PageZero` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PageZero entity) {
        // Index 1 is the only placeholder, matched against the entity's id.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
    this.__updateAdapterOfPageZero = new EntityDeletionOrUpdateAdapter<PageZero>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The same 23 SET placeholders as the insert, plus a 24th for the WHERE clause. The id is
        // both set and matched, so the row keeps its key.
        return "UPDATE OR REPLACE `PageZero` SET `offlineImage` = ?,`webviewUrl` = ?,`sections` = ?,`editionGuid` = ?,`name` = ?,`pageCount` = ?,`pageNum` = ?,`parentPage` = ?,`uniqueId` = ?,`iosPid` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
      }

      // Indices 1 to 23 follow the insert's order. Keep them in step with the SET list, or values
      // land in the wrong columns.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PageZero entity) {
        if (entity.getOfflineImage() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getOfflineImage());
        }
        if (entity.getWebviewUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getWebviewUrl());
        }
        // The same sections conversion as the insert, so both paths store the field in one format.
        final String _tmp = Converters.fromStringToReaderSectionList(entity.getSections());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getName());
        }
        statement.bindLong(6, entity.getPageCount());
        statement.bindLong(7, entity.getPageNum());
        statement.bindLong(8, entity.getParentPage());
        if (entity.getPubGuid() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getIosPid());
        }
        if (entity.getId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getFileName());
        }
        final int _tmp_1 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(16, _tmp_1);
        final int _tmp_2 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
        if (entity.getPageType() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getKey());
        }
        final int _tmp_3 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(21, _tmp_3);
        final int _tmp_4 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(22, _tmp_4);
        statement.bindLong(23, entity.getLastModified());
        // Index 24 feeds the WHERE clause and chooses which existing row is rewritten. With a null
        // id no row matches and nothing changes.
        if (entity.getId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getId());
        }
      }
    };
    // The insert half of this pair has no OR IGNORE, so a duplicate key raises a constraint error.
    // The upsertion adapter catches that error and runs the second (update) adapter for that
    // entity.
    this.__upsertionAdapterOfPageZero = new EntityUpsertionAdapter<>(new EntityInsertionAdapter<PageZero>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A plain INSERT: the conflict has to surface as an exception for the update fallback to
        // run.
        return "INSERT INTO `PageZero` (`offlineImage`,`webviewUrl`,`sections`,`editionGuid`,`name`,`pageCount`,`pageNum`,`parentPage`,`uniqueId`,`iosPid`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PageZero entity) {
        if (entity.getOfflineImage() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getOfflineImage());
        }
        if (entity.getWebviewUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getWebviewUrl());
        }
        // Sections are converted the same way as in the other write adapters, so an upserted row
        // reads back like an inserted one.
        final String _tmp = Converters.fromStringToReaderSectionList(entity.getSections());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getName());
        }
        statement.bindLong(6, entity.getPageCount());
        statement.bindLong(7, entity.getPageNum());
        statement.bindLong(8, entity.getParentPage());
        if (entity.getPubGuid() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getIosPid());
        }
        if (entity.getId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getFileName());
        }
        final int _tmp_1 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(16, _tmp_1);
        final int _tmp_2 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
        if (entity.getPageType() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getKey());
        }
        final int _tmp_3 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(21, _tmp_3);
        final int _tmp_4 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(22, _tmp_4);
        statement.bindLong(23, entity.getLastModified());
      }
    }, new EntityDeletionOrUpdateAdapter<PageZero>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A plain UPDATE without OR REPLACE, unlike the statement in __updateAdapterOfPageZero.
        return "UPDATE `PageZero` SET `offlineImage` = ?,`webviewUrl` = ?,`sections` = ?,`editionGuid` = ?,`name` = ?,`pageCount` = ?,`pageNum` = ?,`parentPage` = ?,`uniqueId` = ?,`iosPid` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PageZero entity) {
        if (entity.getOfflineImage() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getOfflineImage());
        }
        if (entity.getWebviewUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getWebviewUrl());
        }
        final String _tmp = Converters.fromStringToReaderSectionList(entity.getSections());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getName());
        }
        statement.bindLong(6, entity.getPageCount());
        statement.bindLong(7, entity.getPageNum());
        statement.bindLong(8, entity.getParentPage());
        if (entity.getPubGuid() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getIosPid());
        }
        if (entity.getId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getFileName());
        }
        final int _tmp_1 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(16, _tmp_1);
        final int _tmp_2 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
        if (entity.getPageType() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getKey());
        }
        final int _tmp_3 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(21, _tmp_3);
        final int _tmp_4 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(22, _tmp_4);
        statement.bindLong(23, entity.getLastModified());
        // The same WHERE binding as the standalone update: the row rewritten is the one whose id
        // equals the entity's.
        if (entity.getId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getId());
        }
      }
    });
  }

  /**
   * Builds one PageZero from the cursor's current row without moving the cursor, so callers
   * position it first. Each column is looked up by name and skipped when getColumnIndex returns
   * -1. A query that selects only some columns therefore leaves the other fields at PageZero's
   * defaults.
   */
  private PageZero __entityCursorConverter_ComSollarioReaderSdkComponentObjectContentPageZero(
      @NonNull final Cursor cursor) {
    final int _cursorIndexOfOfflineImage = CursorUtil.getColumnIndex(cursor, "offlineImage");
    final int _cursorIndexOfWebviewUrl = CursorUtil.getColumnIndex(cursor, "webviewUrl");
    final int _cursorIndexOfSections = CursorUtil.getColumnIndex(cursor, "sections");
    final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndex(cursor, "editionGuid");
    final int _cursorIndexOfName = CursorUtil.getColumnIndex(cursor, "name");
    final int _cursorIndexOfPageCount = CursorUtil.getColumnIndex(cursor, "pageCount");
    final int _cursorIndexOfPageNum = CursorUtil.getColumnIndex(cursor, "pageNum");
    final int _cursorIndexOfParentPage = CursorUtil.getColumnIndex(cursor, "parentPage");
    // The uniqueId column fills the pub guid field and `id` fills setId, mirroring the binding
    // order of the writes.
    final int _cursorIndexOfPubGuid = CursorUtil.getColumnIndex(cursor, "uniqueId");
    final int _cursorIndexOfIosPid = CursorUtil.getColumnIndex(cursor, "iosPid");
    final int _cursorIndexOfGuid = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndex(cursor, "displayName");
    final int _cursorIndexOfContentDir = CursorUtil.getColumnIndex(cursor, "contentDir");
    final int _cursorIndexOfContentType = CursorUtil.getColumnIndex(cursor, "contentType");
    final int _cursorIndexOfFileName = CursorUtil.getColumnIndex(cursor, "fileName");
    final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndex(cursor, "isBookmarked");
    final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndex(cursor, "isDownloaded");
    final int _cursorIndexOfPageType = CursorUtil.getColumnIndex(cursor, "pageType");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndex(cursor, "url");
    final int _cursorIndexOfKey = CursorUtil.getColumnIndex(cursor, "key");
    final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndex(cursor, "isFromZip");
    final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndex(cursor, "isEncrypted");
    final int _cursorIndexOfLastModified = CursorUtil.getColumnIndex(cursor, "lastModified");
    // The entity starts empty and is filled field by field through its setters.
    final PageZero _entity = new PageZero();
    if (_cursorIndexOfOfflineImage != -1) {
      final String _tmpOfflineImage;
      if (cursor.isNull(_cursorIndexOfOfflineImage)) {
        _tmpOfflineImage = null;
      } else {
        _tmpOfflineImage = cursor.getString(_cursorIndexOfOfflineImage);
      }
      _entity.setOfflineImage(_tmpOfflineImage);
    }
    if (_cursorIndexOfWebviewUrl != -1) {
      final String _tmpWebviewUrl;
      if (cursor.isNull(_cursorIndexOfWebviewUrl)) {
        _tmpWebviewUrl = null;
      } else {
        _tmpWebviewUrl = cursor.getString(_cursorIndexOfWebviewUrl);
      }
      _entity.setWebviewUrl(_tmpWebviewUrl);
    }
    // The reverse of the bind step: the stored string goes through
    // Converters.fromReaderSectionListToString to become the sections value. A NULL column passes
    // null to that converter.
    if (_cursorIndexOfSections != -1) {
      final String _tmp;
      if (cursor.isNull(_cursorIndexOfSections)) {
        _tmp = null;
      } else {
        _tmp = cursor.getString(_cursorIndexOfSections);
      }
      _entity.setSections(Converters.fromReaderSectionListToString(_tmp));
    }
    if (_cursorIndexOfEditionGuid != -1) {
      final String _tmpEditionGuid;
      if (cursor.isNull(_cursorIndexOfEditionGuid)) {
        _tmpEditionGuid = null;
      } else {
        _tmpEditionGuid = cursor.getString(_cursorIndexOfEditionGuid);
      }
      _entity.setEditionGuid(_tmpEditionGuid);
    }
    if (_cursorIndexOfName != -1) {
      final String _tmpName;
      if (cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = cursor.getString(_cursorIndexOfName);
      }
      _entity.setName(_tmpName);
    }
    // Integer columns are read with getInt and have no isNull branch, unlike the string columns
    // above.
    if (_cursorIndexOfPageCount != -1) {
      final int _tmpPageCount;
      _tmpPageCount = cursor.getInt(_cursorIndexOfPageCount);
      _entity.setPageCount(_tmpPageCount);
    }
    if (_cursorIndexOfPageNum != -1) {
      final int _tmpPageNum;
      _tmpPageNum = cursor.getInt(_cursorIndexOfPageNum);
      _entity.setPageNum(_tmpPageNum);
    }
    if (_cursorIndexOfParentPage != -1) {
      final int _tmpParentPage;
      _tmpParentPage = cursor.getInt(_cursorIndexOfParentPage);
      _entity.setParentPage(_tmpParentPage);
    }
    if (_cursorIndexOfPubGuid != -1) {
      final String _tmpPubGuid;
      if (cursor.isNull(_cursorIndexOfPubGuid)) {
        _tmpPubGuid = null;
      } else {
        _tmpPubGuid = cursor.getString(_cursorIndexOfPubGuid);
      }
      _entity.setPubGuid(_tmpPubGuid);
    }
    if (_cursorIndexOfIosPid != -1) {
      final String _tmpIosPid;
      if (cursor.isNull(_cursorIndexOfIosPid)) {
        _tmpIosPid = null;
      } else {
        _tmpIosPid = cursor.getString(_cursorIndexOfIosPid);
      }
      _entity.setIosPid(_tmpIosPid);
    }
    if (_cursorIndexOfGuid != -1) {
      final String _tmpId;
      if (cursor.isNull(_cursorIndexOfGuid)) {
        _tmpId = null;
      } else {
        _tmpId = cursor.getString(_cursorIndexOfGuid);
      }
      _entity.setId(_tmpId);
    }
    if (_cursorIndexOfDisplayName != -1) {
      final String _tmpDisplayName;
      if (cursor.isNull(_cursorIndexOfDisplayName)) {
        _tmpDisplayName = null;
      } else {
        _tmpDisplayName = cursor.getString(_cursorIndexOfDisplayName);
      }
      _entity.setDisplayName(_tmpDisplayName);
    }
    if (_cursorIndexOfContentDir != -1) {
      final String _tmpContentDir;
      if (cursor.isNull(_cursorIndexOfContentDir)) {
        _tmpContentDir = null;
      } else {
        _tmpContentDir = cursor.getString(_cursorIndexOfContentDir);
      }
      _entity.setContentDir(_tmpContentDir);
    }
    if (_cursorIndexOfContentType != -1) {
      final String _tmpContentType;
      if (cursor.isNull(_cursorIndexOfContentType)) {
        _tmpContentType = null;
      } else {
        _tmpContentType = cursor.getString(_cursorIndexOfContentType);
      }
      _entity.setContentType(_tmpContentType);
    }
    if (_cursorIndexOfFileName != -1) {
      final String _tmpFileName;
      if (cursor.isNull(_cursorIndexOfFileName)) {
        _tmpFileName = null;
      } else {
        _tmpFileName = cursor.getString(_cursorIndexOfFileName);
      }
      _entity.setFileName(_tmpFileName);
    }
    // Any nonzero value reads as true: a stored 1 gives true, 0 gives false, and a stored 2 would
    // also give true.
    if (_cursorIndexOfIsBookmarked != -1) {
      final boolean _tmpIsBookmarked;
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfIsBookmarked);
      _tmpIsBookmarked = _tmp_1 != 0;
      _entity.setIsBookmarked(_tmpIsBookmarked);
    }
    if (_cursorIndexOfIsDownloaded != -1) {
      final boolean _tmpIsDownloaded;
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfIsDownloaded);
      _tmpIsDownloaded = _tmp_2 != 0;
      _entity.setIsDownloaded(_tmpIsDownloaded);
    }
    if (_cursorIndexOfPageType != -1) {
      final String _tmpPageType;
      if (cursor.isNull(_cursorIndexOfPageType)) {
        _tmpPageType = null;
      } else {
        _tmpPageType = cursor.getString(_cursorIndexOfPageType);
      }
      _entity.setPageType(_tmpPageType);
    }
    if (_cursorIndexOfUrl != -1) {
      final String _tmpUrl;
      if (cursor.isNull(_cursorIndexOfUrl)) {
        _tmpUrl = null;
      } else {
        _tmpUrl = cursor.getString(_cursorIndexOfUrl);
      }
      _entity.setUrl(_tmpUrl);
    }
    if (_cursorIndexOfKey != -1) {
      final String _tmpKey;
      if (cursor.isNull(_cursorIndexOfKey)) {
        _tmpKey = null;
      } else {
        _tmpKey = cursor.getString(_cursorIndexOfKey);
      }
      _entity.setKey(_tmpKey);
    }
    if (_cursorIndexOfIsFromZip != -1) {
      final boolean _tmpIsFromZip;
      final int _tmp_3;
      _tmp_3 = cursor.getInt(_cursorIndexOfIsFromZip);
      _tmpIsFromZip = _tmp_3 != 0;
      _entity.setIsFromZip(_tmpIsFromZip);
    }
    if (_cursorIndexOfIsEncrypted != -1) {
      final boolean _tmpIsEncrypted;
      final int _tmp_4;
      _tmp_4 = cursor.getInt(_cursorIndexOfIsEncrypted);
      _tmpIsEncrypted = _tmp_4 != 0;
      _entity.setIsEncrypted(_tmpIsEncrypted);
    }
    // Read with getLong to match the long bound on write; getInt would cut off values beyond the
    // int range.
    if (_cursorIndexOfLastModified != -1) {
      final long _tmpLastModified;
      _tmpLastModified = cursor.getLong(_cursorIndexOfLastModified);
      _entity.setLastModified(_tmpLastModified);
    }
    return _entity;
  }

  /**
   * Returns an empty list because the Converters methods are called statically here, so the
   * database needs no supplied converter instance.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Deletes one row by id inside a transaction; an exception before setTransactionSuccessful makes
   * endTransaction roll the change back.
   */
  @Override
  public void delete(@NonNull final PageZero item) {
    // Room's check that the calling thread is not inside a suspending (coroutine) transaction,
    // where blocking database calls are not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPageZero.handle(item);
      // Success must be marked before endTransaction; without it the delete is rolled back even
      // when it ran without error.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each item by id in one transaction, so either all deletions commit or, on failure,
   * none do.
   */
  @Override
  public void delete(@NonNull final List<PageZero> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPageZero.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the caller's query and maps every row, in cursor order, through the shared converter. An
   * empty result gives an empty list, never null.
   */
  @Override
  @NonNull
  List<PageZero> getList(@NonNull final SupportSQLiteQuery supportSQLiteQuery) {
    __db.assertNotSuspendingTransaction();
    // No cursor copy and no cancellation signal are requested.
    final Cursor _cursor = DBUtil.query(__db, supportSQLiteQuery, false, null);
    try {
      // The capacity is preset from the row count, so the list does not regrow while it fills.
      final List<PageZero> _result = new ArrayList<PageZero>(_cursor.getCount());
      // moveToNext starts from before the first row, so each row is visited exactly once.
      while (_cursor.moveToNext()) {
        final PageZero _item;
        _item = __entityCursorConverter_ComSollarioReaderSdkComponentObjectContentPageZero(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing in finally frees the cursor even when a row conversion throws.
      _cursor.close();
    }
  }

  /**
   * Returns only the first row of the result, or null when the query yields none; any later rows
   * are ignored.
   */
  @Override
  @Nullable
  PageZero get(@NonNull final SupportSQLiteQuery supportSQLiteQuery) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, supportSQLiteQuery, false, null);
    try {
      final PageZero _result;
      // moveToFirst returns false on an empty result, which is the null case.
      if (_cursor.moveToFirst()) {
        _result = __entityCursorConverter_ComSollarioReaderSdkComponentObjectContentPageZero(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Wraps the query in LiveData that Room's invalidation tracker re-runs, while it has active
   * observers, whenever one of the listed tables changes. The Callable repeats getList's mapping.
   */
  @Override
  @NonNull
  LiveData<List<PageZero>> getLiveList(
      @NonNull final SupportSQLiteQuery supportSQLiteQuery) {
    // Writes to these tables trigger a reload. The false flag means the query is not run inside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"ReaderEdition","ReaderPage","PopupPage","TemplatePage","TemplateEdition","TemplateSection"}, false, new Callable<List<PageZero>>() {
      @Override
      @NonNull
      public List<PageZero> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, supportSQLiteQuery, false, null);
        try {
          final List<PageZero> _result = new ArrayList<PageZero>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PageZero _item;
            _item = __entityCursorConverter_ComSollarioReaderSdkComponentObjectContentPageZero(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Works like getLiveList but yields the first row or null, and its list of tracked tables adds
   * TemplatePullout.
   */
  @Override
  @Nullable
  LiveData<PageZero> getLive(@NonNull final SupportSQLiteQuery supportSQLiteQuery) {
    return __db.getInvalidationTracker().createLiveData(new String[] {"ReaderEdition","ReaderPage","PopupPage","TemplatePage","TemplateEdition","TemplateSection","TemplatePullout"}, false, new Callable<PageZero>() {
      @Override
      @Nullable
      public PageZero call() throws Exception {
        // This Callable runs on Room's query executor each time the LiveData refreshes, not on the
        // thread that called getLive.
        final Cursor _cursor = DBUtil.query(__db, supportSQLiteQuery, false, null);
        try {
          final PageZero _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_ComSollarioReaderSdkComponentObjectContentPageZero(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Reads the first column of the first row as an int and treats any nonzero value as true. A
   * query returning no rows gives false; a row whose first column is 1 gives true.
   */
  @Override
  public boolean isBookmarkedQuery(@NonNull final SupportSQLiteQuery supportSQLiteQuery) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, supportSQLiteQuery, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        // Column index 0 is read, so the supplied query must put the flag in its first selected
        // column.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Runs the query through the same cursor path as the reads, outside any transaction. Returns
   * true only when the first row's first column is nonzero; no rows gives false.
   */
  @Override
  public boolean delete(@NonNull final SupportSQLiteQuery supportSQLiteQuery) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, supportSQLiteQuery, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns the new row id, or -1 when OR IGNORE skipped the row because of a key conflict.
   */
  @Override
  public long insert(@Nullable final PageZero item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfPageZero.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts all items in one transaction and returns their row ids in list order, with -1 for each
   * skipped row. For three items where the second duplicates an existing key, the result is {id1,
   * -1, id3}.
   */
  @Override
  @NonNull
  public long[] insert(@Nullable final List<PageZero> item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long[] _result = __insertionAdapterOfPageZero.insertAndReturnIdsArray(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the row whose id matches. The affected-row count from handle is not returned, so the
   * caller cannot tell whether any row matched.
   */
  @Override
  public void replace(@Nullable final PageZero item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPageZero.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies the update to every item within one transaction.
   */
  @Override
  public void replace(@Nullable final List<PageZero> item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPageZero.handleMultiple(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the base class's upsert inside a transaction, so everything it writes commits or rolls
   * back together.
   */
  @Override
  public void upsert(@Nullable final PageZero item) {
    __db.beginTransaction();
    try {
      super.upsert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The upsertion adapter inserts each item, or updates it if its key already exists, all within a
   * single transaction.
   */
  @Override
  public void upsert(@Nullable final List<PageZero> item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfPageZero.upsert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the base class's getDistinctPages inside a transaction and returns its list of LiveData;
   * the transaction spans only this call.
   */
  @Override
  @NonNull
  public List<LiveData<PageZero>> getDistinctPages(@NonNull final String editionGuid,
      @NonNull final String pageType) {
    __db.beginTransaction();
    try {
      final List<LiveData<PageZero>> _result = super.getDistinctPages(editionGuid, pageType);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the base class's upsertPage in a transaction so its work commits as one unit.
   */
  @Override
  public void upsertPage(@Nullable final PageZero item) {
    __db.beginTransaction();
    try {
      super.upsertPage(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the base class's insertPages in a transaction; an exception from it rolls back
   * everything it wrote.
   */
  @Override
  public void insertPages(@Nullable final List<? extends PageZero> item) {
    __db.beginTransaction();
    try {
      super.insertPages(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
