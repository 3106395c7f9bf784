/*
 * Maps ReaderPage objects to rows of the ReaderPage table in a Room database and back again.
 * Writes go through adapter objects built once in the constructor: an insert that ignores
 * conflicts, a delete keyed on id, an update-or-replace keyed on id, and an insert-then-update
 * upsert pair. Each adapter binds the same 31 entity values in the same column order. Reads run
 * queries supplied by the caller and turn each cursor row into a ReaderPage through one shared row
 * reader. Every adapter-backed write, and every method that delegates to the abstract class, runs
 * inside a database transaction that rolls back if the work throws.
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

import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete DAO for ReaderPage. Its fields hold only the database handle and the prepared adapters,
 * and each method opens its own cursor or transaction rather than keeping per-call state in
 * fields.
 */
@SuppressWarnings("unchecked")
public final class ReaderPageDao_Impl extends ReaderPageDao {
  /**
   * Database handle shared by every adapter and query below. A transaction begun on it covers all
   * adapter statements run during the same call.
   */
  private final RoomDatabase __db;

  /**
   * Backs both insert overloads. Because the SQL is INSERT OR IGNORE, a page that conflicts with a
   * stored row is skipped rather than raising an error.
   */
  private final EntityInsertionAdapter<ReaderPage> __insertionAdapterOfReaderPage;

  /**
   * Deletes by the id column only, so every other field of the page passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<ReaderPage> __deletionAdapterOfReaderPage;

  /**
   * Backs both replace overloads. It overwrites every column of the row whose id matches the
   * entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<ReaderPage> __updateAdapterOfReaderPage;

  /**
   * Backs upsert(List). It tries a plain insert first and falls back to a plain update of the same
   * entity when the insert hits a uniqueness conflict.
   */
  private final EntityUpsertionAdapter<ReaderPage> __upsertionAdapterOfReaderPage;

  /**
   * Builds all adapters up front. Each adapter compiles its statement from createQuery on first
   * use, so constructing the DAO touches no table.
   */
  public ReaderPageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReaderPage = new EntityInsertionAdapter<ReaderPage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes the parameter positions used by bind below: position 1 is
        // loadedSafely and position 31 is lastModified. Adding or reordering a column therefore
        // means changing the SQL and the bind calls together.
        return "INSERT OR IGNORE INTO `ReaderPage` (`loadedSafely`,`mediaObjects`,`mediaObjectsFileName`,`mediaObjectsUrl`,`pageFileName`,`preview`,`suggestDoublePageMode`,`thumbnailFileName`,`thumbnailUrl`,`thumbsPageId`,`viewId`,`editionGuid`,`name`,`pageCount`,`pageNum`,`parentPage`,`uniqueId`,`iosPid`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final ReaderPage entity) {
        // Booleans are stored as integers, 1 for true and 0 for false. The row reader turns any
        // non-zero value back into true.
        statement.bindLong(1, entity.isLoadedSafely() ? 1L : 0L);
        // The media object list is stored as a single string column. When the converter returns
        // null, the value is stored as SQL NULL instead of being bound as a string.
        final String _tmp = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        // Every nullable string follows this pattern. bindString does not accept null, so a null
        // value has to be bound explicitly with bindNull.
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPageFileName());
        }
        statement.bindLong(6, entity.isPreview() ? 1L : 0L);
        statement.bindLong(7, entity.isSuggestDoublePageMode() ? 1L : 0L);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getName());
        }
        // Page count, page number and parent page are bound directly with no null check, so their
        // getters must yield a number.
        statement.bindLong(14, entity.getPageCount());
        statement.bindLong(15, entity.getPageNum());
        statement.bindLong(16, entity.getParentPage());
        // Column 17 is named uniqueId but takes the value of getPubGuid. The row reader reads
        // uniqueId back into setPubGuid, so renaming either side means changing the other as well.
        if (entity.getPubGuid() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getIosPid());
        }
        // Here the id is bound as an ordinary column. The delete and update adapters also use it
        // as the key that selects the row.
        if (entity.getId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getFileName());
        }
        statement.bindLong(24, entity.isBookmarked() ? 1L : 0L);
        statement.bindLong(25, entity.isDownloaded() ? 1L : 0L);
        if (entity.getPageType() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getKey());
        }
        statement.bindLong(29, entity.isFromZip() ? 1L : 0L);
        statement.bindLong(30, entity.isEncrypted() ? 1L : 0L);
        // lastModified is stored as a 64-bit integer and read back with getLong, so the full long
        // range survives the round trip.
        statement.bindLong(31, entity.getLastModified());
      }
    };
    this.__deletionAdapterOfReaderPage = new EntityDeletionOrUpdateAdapter<ReaderPage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Deletion matches on id alone. Two page objects with the same id therefore delete the
        // same row, whatever their other fields hold.
        return "DELETE FROM `ReaderPage` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final ReaderPage entity) {
        // A page with a null id binds NULL here. In SQL the comparison `id = NULL` is never true,
        // so no row is deleted.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
    this.__updateAdapterOfReaderPage = new EntityDeletionOrUpdateAdapter<ReaderPage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With UPDATE OR REPLACE, if the new values would break a uniqueness constraint held by
        // another row, SQLite deletes that other row instead of failing. The 31 SET parameters
        // come first, and the WHERE id parameter is number 32.
        return "UPDATE OR REPLACE `ReaderPage` SET `loadedSafely` = ?,`mediaObjects` = ?,`mediaObjectsFileName` = ?,`mediaObjectsUrl` = ?,`pageFileName` = ?,`preview` = ?,`suggestDoublePageMode` = ?,`thumbnailFileName` = ?,`thumbnailUrl` = ?,`thumbsPageId` = ?,`viewId` = ?,`editionGuid` = ?,`name` = ?,`pageCount` = ?,`pageNum` = ?,`parentPage` = ?,`uniqueId` = ?,`iosPid` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final ReaderPage entity) {
        // Positions 1 to 31 are bound exactly as in the insert adapter, which works because the
        // SET list and the insert column list share the same order.
        statement.bindLong(1, entity.isLoadedSafely() ? 1L : 0L);
        final String _tmp = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPageFileName());
        }
        statement.bindLong(6, entity.isPreview() ? 1L : 0L);
        statement.bindLong(7, entity.isSuggestDoublePageMode() ? 1L : 0L);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getName());
        }
        statement.bindLong(14, entity.getPageCount());
        statement.bindLong(15, entity.getPageNum());
        statement.bindLong(16, entity.getParentPage());
        if (entity.getPubGuid() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getIosPid());
        }
        // Position 19 sets id to getId, and position 32 matches on that same getId, so this update
        // never changes a row's id. A page whose id is not stored yet matches no row, and nothing
        // is written.
        if (entity.getId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getFileName());
        }
        statement.bindLong(24, entity.isBookmarked() ? 1L : 0L);
        statement.bindLong(25, entity.isDownloaded() ? 1L : 0L);
        if (entity.getPageType() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getKey());
        }
        statement.bindLong(29, entity.isFromZip() ? 1L : 0L);
        statement.bindLong(30, entity.isEncrypted() ? 1L : 0L);
        statement.bindLong(31, entity.getLastModified());
        // Position 32 feeds the WHERE clause. Example: a page with id "p7" binds "p7" at position
        // 19 and again at position 32, so only the row already holding "p7" is rewritten.
        if (entity.getId() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getId());
        }
      }
    };
    // The upsertion adapter wraps its own insert and update adapters. Unlike the standalone
    // insert, this insert has no OR IGNORE, so a conflict raises a constraint error. The upsertion
    // adapter catches that error and switches to the update.
    this.__upsertionAdapterOfReaderPage = new EntityUpsertionAdapter<ReaderPage>(new EntityInsertionAdapter<ReaderPage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // This must stay a plain INSERT. An ignored insert would raise no error, so the upsertion
        // adapter would never fall back to the update.
        return "INSERT INTO `ReaderPage` (`loadedSafely`,`mediaObjects`,`mediaObjectsFileName`,`mediaObjectsUrl`,`pageFileName`,`preview`,`suggestDoublePageMode`,`thumbnailFileName`,`thumbnailUrl`,`thumbsPageId`,`viewId`,`editionGuid`,`name`,`pageCount`,`pageNum`,`parentPage`,`uniqueId`,`iosPid`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final ReaderPage entity) {
        // Binding mirrors the standalone insert adapter position for position, because the column
        // list is identical.
        statement.bindLong(1, entity.isLoadedSafely() ? 1L : 0L);
        final String _tmp = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPageFileName());
        }
        statement.bindLong(6, entity.isPreview() ? 1L : 0L);
        statement.bindLong(7, entity.isSuggestDoublePageMode() ? 1L : 0L);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getName());
        }
        statement.bindLong(14, entity.getPageCount());
        statement.bindLong(15, entity.getPageNum());
        statement.bindLong(16, entity.getParentPage());
        if (entity.getPubGuid() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getIosPid());
        }
        if (entity.getId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getFileName());
        }
        statement.bindLong(24, entity.isBookmarked() ? 1L : 0L);
        statement.bindLong(25, entity.isDownloaded() ? 1L : 0L);
        if (entity.getPageType() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getKey());
        }
        statement.bindLong(29, entity.isFromZip() ? 1L : 0L);
        statement.bindLong(30, entity.isEncrypted() ? 1L : 0L);
        statement.bindLong(31, entity.getLastModified());
      }
    }, new EntityDeletionOrUpdateAdapter<ReaderPage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A plain UPDATE without OR REPLACE. It only runs after the insert above has failed on a
        // uniqueness conflict, and it rewrites the row whose id equals the entity's id.
        return "UPDATE `ReaderPage` SET `loadedSafely` = ?,`mediaObjects` = ?,`mediaObjectsFileName` = ?,`mediaObjectsUrl` = ?,`pageFileName` = ?,`preview` = ?,`suggestDoublePageMode` = ?,`thumbnailFileName` = ?,`thumbnailUrl` = ?,`thumbsPageId` = ?,`viewId` = ?,`editionGuid` = ?,`name` = ?,`pageCount` = ?,`pageNum` = ?,`parentPage` = ?,`uniqueId` = ?,`iosPid` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final ReaderPage entity) {
        statement.bindLong(1, entity.isLoadedSafely() ? 1L : 0L);
        final String _tmp = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPageFileName());
        }
        statement.bindLong(6, entity.isPreview() ? 1L : 0L);
        statement.bindLong(7, entity.isSuggestDoublePageMode() ? 1L : 0L);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getName());
        }
        statement.bindLong(14, entity.getPageCount());
        statement.bindLong(15, entity.getPageNum());
        statement.bindLong(16, entity.getParentPage());
        if (entity.getPubGuid() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getIosPid());
        }
        if (entity.getId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getFileName());
        }
        statement.bindLong(24, entity.isBookmarked() ? 1L : 0L);
        statement.bindLong(25, entity.isDownloaded() ? 1L : 0L);
        if (entity.getPageType() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getKey());
        }
        statement.bindLong(29, entity.isFromZip() ? 1L : 0L);
        statement.bindLong(30, entity.isEncrypted() ? 1L : 0L);
        statement.bindLong(31, entity.getLastModified());
        // As in the replace adapter, position 32 feeds the WHERE clause, so the update only
        // touches the row carrying this page's id.
        if (entity.getId() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getId());
        }
      }
    });
  }

  @Override
  public void delete(final ReaderPage page) {
    // Throws if a coroutine-style suspending transaction is active on this database, rather than
    // running this blocking call inside it.
    __db.assertNotSuspendingTransaction();
    // The commit happens only if setTransactionSuccessful is reached. If handle throws,
    // endTransaction in the finally block rolls the delete back.
    __db.beginTransaction();
    try {
      // handle counts the rows it removes, but that count is dropped here. Deleting a page that is
      // not stored therefore happens silently.
      __deletionAdapterOfReaderPage.handle(page);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<ReaderPage> pages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All pages are deleted in one transaction. Either every matching row is removed or, if any
      // statement throws, none is.
      __deletionAdapterOfReaderPage.handleMultiple(pages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean delete(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The maybeCopy flag is false and no cancellation signal is passed, so the cursor returned by
    // the query is used directly.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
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
      // Closing in finally releases the cursor even when reading the row throws.
      _cursor.close();
    }
  }

  @Override
  ReaderPage get(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final ReaderPage _result;
      if (_cursor.moveToFirst()) {
        _result = __readReaderPage(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Runs the abstract class's implementation inside one transaction. Every DAO call it makes then
   * commits, or rolls back, together.
   */
  @Override
  public List<LiveData<ReaderPage>> getDistinctPages(final String editionGuid,
      final String pageType) {
    __db.beginTransaction();
    try {
      final List<LiveData<ReaderPage>> _result = super.getDistinctPages(editionGuid, pageType);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  List<ReaderPage> getList(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // The list is sized to the row count up front, so it does not grow while it is being filled.
      final List<ReaderPage> _result = new ArrayList<ReaderPage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ReaderPage _item;
        _item = __readReaderPage(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  LiveData<ReaderPage> getLive(final SupportSQLiteQuery query) {
    // The false argument means each re-run of the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"ReaderEdition",
        "ReaderPage",
        "PopupPage",
        "TemplatePage",
        "TemplateEdition",
        "TemplateSection",
        "TemplatePullout"}, false, new Callable<ReaderPage>() {
      @Override
      @Nullable
      public ReaderPage call() throws Exception {
        // The captured query object is re-run on every refresh, so it must stay usable for the
        // whole life of the LiveData.
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          final ReaderPage _result;
          if (_cursor.moveToFirst()) {
            _result = __readReaderPage(_cursor);
          } else {
            // When no row matches, observers receive null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  LiveData<List<ReaderPage>> getLiveList(final SupportSQLiteQuery query) {
    return __db.getInvalidationTracker().createLiveData(new String[] {"ReaderEdition",
        "ReaderPage",
        "PopupPage",
        "TemplatePage",
        "TemplateEdition",
        "TemplateSection"}, false, new Callable<List<ReaderPage>>() {
      @Override
      @NonNull
      public List<ReaderPage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          final List<ReaderPage> _result = new ArrayList<ReaderPage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ReaderPage _item;
            _item = __readReaderPage(_cursor);
            _result.add(_item);
          }
          // An empty result reaches observers as an empty list, not as null.
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public long insert(final ReaderPage page) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfReaderPage.insertAndReturnId(page);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insert(final List<ReaderPage> pages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id array lines up with the input list: element i is the row id for pages.get(i), with
      // -1 for each ignored page. Example: inserting [A, B] when B's id is already stored gives
      // [rowIdOfA, -1].
      final long[] _result = __insertionAdapterOfReaderPage.insertAndReturnIdsArray(pages);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPages(final List<? extends ReaderPage> pages) {
    __db.beginTransaction();
    try {
      super.insertPages(pages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean isBookmarkedQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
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

  @Override
  public void replace(final ReaderPage page) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfReaderPage.handle(page);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replace(final List<ReaderPage> pages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each page is updated by its own id, and all updates share the single transaction, so one
      // failure rolls every update back.
      __updateAdapterOfReaderPage.handleMultiple(pages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final ReaderPage page) {
    __db.beginTransaction();
    try {
      super.upsert(page);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final List<ReaderPage> pages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // For each page, the adapter tries the insert and, on a uniqueness conflict, updates the row
      // with that id. Any other error propagates, and the whole list rolls back.
      __upsertionAdapterOfReaderPage.upsert(pages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsertPage(final ReaderPage basePage) {
    __db.beginTransaction();
    try {
      super.upsertPage(basePage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Builds a ReaderPage from the cursor's current row. Column positions are looked up by name
   * rather than assumed, so any projection works. A column missing from the result gives index -1,
   * and its setter is skipped, leaving that field as the no-argument constructor set it.
   */
  private ReaderPage __readReaderPage(final Cursor _cursor) {
    // Example: a query that selects only id and name yields -1 for the other 29 columns, so only
    // setId and setName run.
    final int _cursorIndexOfLoadedSafely = CursorUtil.getColumnIndex(_cursor, "loadedSafely");
    final int _cursorIndexOfMediaObjects = CursorUtil.getColumnIndex(_cursor, "mediaObjects");
    final int _cursorIndexOfMediaObjectsFileName = CursorUtil.getColumnIndex(_cursor, "mediaObjectsFileName");
    final int _cursorIndexOfMediaObjectsUrl = CursorUtil.getColumnIndex(_cursor, "mediaObjectsUrl");
    final int _cursorIndexOfPageFileName = CursorUtil.getColumnIndex(_cursor, "pageFileName");
    final int _cursorIndexOfPreview = CursorUtil.getColumnIndex(_cursor, "preview");
    final int _cursorIndexOfSuggestDoublePageMode = CursorUtil.getColumnIndex(_cursor, "suggestDoublePageMode");
    final int _cursorIndexOfThumbnailFileName = CursorUtil.getColumnIndex(_cursor, "thumbnailFileName");
    final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndex(_cursor, "thumbnailUrl");
    final int _cursorIndexOfThumbsPageId = CursorUtil.getColumnIndex(_cursor, "thumbsPageId");
    final int _cursorIndexOfViewId = CursorUtil.getColumnIndex(_cursor, "viewId");
    final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndex(_cursor, "editionGuid");
    final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
    final int _cursorIndexOfPageCount = CursorUtil.getColumnIndex(_cursor, "pageCount");
    final int _cursorIndexOfPageNum = CursorUtil.getColumnIndex(_cursor, "pageNum");
    final int _cursorIndexOfParentPage = CursorUtil.getColumnIndex(_cursor, "parentPage");
    // The uniqueId column is read into the pubGuid property, matching where every adapter writes
    // it.
    final int _cursorIndexOfPubGuid = CursorUtil.getColumnIndex(_cursor, "uniqueId");
    final int _cursorIndexOfIosPid = CursorUtil.getColumnIndex(_cursor, "iosPid");
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndex(_cursor, "displayName");
    final int _cursorIndexOfContentDir = CursorUtil.getColumnIndex(_cursor, "contentDir");
    final int _cursorIndexOfContentType = CursorUtil.getColumnIndex(_cursor, "contentType");
    final int _cursorIndexOfFileName = CursorUtil.getColumnIndex(_cursor, "fileName");
    final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndex(_cursor, "isBookmarked");
    final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndex(_cursor, "isDownloaded");
    final int _cursorIndexOfPageType = CursorUtil.getColumnIndex(_cursor, "pageType");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndex(_cursor, "url");
    final int _cursorIndexOfKey = CursorUtil.getColumnIndex(_cursor, "key");
    final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndex(_cursor, "isFromZip");
    final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndex(_cursor, "isEncrypted");
    final int _cursorIndexOfLastModified = CursorUtil.getColumnIndex(_cursor, "lastModified");
    final ReaderPage _item;
    _item = new ReaderPage();
    // Booleans are read back as getInt(...) != 0. A stored 0 gives false, and any other integer,
    // for example 2, gives true.
    if (_cursorIndexOfLoadedSafely != -1) {
      final boolean _tmpLoadedSafely;
      final int _tmp;
      _tmp = _cursor.getInt(_cursorIndexOfLoadedSafely);
      _tmpLoadedSafely = _tmp != 0;
      _item.setLoadedSafely(_tmpLoadedSafely);
    }
    if (_cursorIndexOfMediaObjects != -1) {
      final String _tmp_1;
      if (_cursor.isNull(_cursorIndexOfMediaObjects)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = _cursor.getString(_cursorIndexOfMediaObjects);
      }
      // The stored string, or null when the column is NULL, is handed to the converter to rebuild
      // the media object list.
      _item.setMediaObjects(Converters.fromStringToMediaObjectList(_tmp_1));
    }
    if (_cursorIndexOfMediaObjectsFileName != -1) {
      final String _tmpMediaObjectsFileName;
      if (_cursor.isNull(_cursorIndexOfMediaObjectsFileName)) {
        _tmpMediaObjectsFileName = null;
      } else {
        _tmpMediaObjectsFileName = _cursor.getString(_cursorIndexOfMediaObjectsFileName);
      }
      _item.setMediaObjectsFileName(_tmpMediaObjectsFileName);
    }
    if (_cursorIndexOfMediaObjectsUrl != -1) {
      final String _tmpMediaObjectsUrl;
      if (_cursor.isNull(_cursorIndexOfMediaObjectsUrl)) {
        _tmpMediaObjectsUrl = null;
      } else {
        _tmpMediaObjectsUrl = _cursor.getString(_cursorIndexOfMediaObjectsUrl);
      }
      _item.setMediaObjectsUrl(_tmpMediaObjectsUrl);
    }
    if (_cursorIndexOfPageFileName != -1) {
      final String _tmpPageFileName;
      if (_cursor.isNull(_cursorIndexOfPageFileName)) {
        _tmpPageFileName = null;
      } else {
        _tmpPageFileName = _cursor.getString(_cursorIndexOfPageFileName);
      }
      _item.setPageFileName(_tmpPageFileName);
    }
    if (_cursorIndexOfPreview != -1) {
      final boolean _tmpPreview;
      final int _tmp_2;
      _tmp_2 = _cursor.getInt(_cursorIndexOfPreview);
      _tmpPreview = _tmp_2 != 0;
      _item.setPreview(_tmpPreview);
    }
    if (_cursorIndexOfSuggestDoublePageMode != -1) {
      final boolean _tmpSuggestDoublePageMode;
      final int _tmp_3;
      _tmp_3 = _cursor.getInt(_cursorIndexOfSuggestDoublePageMode);
      _tmpSuggestDoublePageMode = _tmp_3 != 0;
      _item.setSuggestDoublePageMode(_tmpSuggestDoublePageMode);
    }
    if (_cursorIndexOfThumbnailFileName != -1) {
      final String _tmpThumbnailFileName;
      if (_cursor.isNull(_cursorIndexOfThumbnailFileName)) {
        _tmpThumbnailFileName = null;
      } else {
        _tmpThumbnailFileName = _cursor.getString(_cursorIndexOfThumbnailFileName);
      }
      _item.setThumbnailFileName(_tmpThumbnailFileName);
    }
    if (_cursorIndexOfThumbnailUrl != -1) {
      final String _tmpThumbnailUrl;
      if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
        _tmpThumbnailUrl = null;
      } else {
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
      }
      _item.setThumbnailUrl(_tmpThumbnailUrl);
    }
    if (_cursorIndexOfThumbsPageId != -1) {
      final String _tmpThumbsPageId;
      if (_cursor.isNull(_cursorIndexOfThumbsPageId)) {
        _tmpThumbsPageId = null;
      } else {
        _tmpThumbsPageId = _cursor.getString(_cursorIndexOfThumbsPageId);
      }
      _item.setThumbsPageId(_tmpThumbsPageId);
    }
    if (_cursorIndexOfViewId != -1) {
      final String _tmpViewId;
      if (_cursor.isNull(_cursorIndexOfViewId)) {
        _tmpViewId = null;
      } else {
        _tmpViewId = _cursor.getString(_cursorIndexOfViewId);
      }
      _item.setViewId(_tmpViewId);
    }
    if (_cursorIndexOfEditionGuid != -1) {
      final String _tmpEditionGuid;
      if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
        _tmpEditionGuid = null;
      } else {
        _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
      }
      _item.setEditionGuid(_tmpEditionGuid);
    }
    if (_cursorIndexOfName != -1) {
      final String _tmpName;
      if (_cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _cursor.getString(_cursorIndexOfName);
      }
      _item.setName(_tmpName);
    }
    // The int columns are read with getInt and have no NULL branch, unlike the string columns
    // above.
    if (_cursorIndexOfPageCount != -1) {
      final int _tmpPageCount;
      _tmpPageCount = _cursor.getInt(_cursorIndexOfPageCount);
      _item.setPageCount(_tmpPageCount);
    }
    if (_cursorIndexOfPageNum != -1) {
      final int _tmpPageNum;
      _tmpPageNum = _cursor.getInt(_cursorIndexOfPageNum);
      _item.setPageNum(_tmpPageNum);
    }
    if (_cursorIndexOfParentPage != -1) {
      final int _tmpParentPage;
      _tmpParentPage = _cursor.getInt(_cursorIndexOfParentPage);
      _item.setParentPage(_tmpParentPage);
    }
    if (_cursorIndexOfPubGuid != -1) {
      final String _tmpPubGuid;
      if (_cursor.isNull(_cursorIndexOfPubGuid)) {
        _tmpPubGuid = null;
      } else {
        _tmpPubGuid = _cursor.getString(_cursorIndexOfPubGuid);
      }
      _item.setPubGuid(_tmpPubGuid);
    }
    if (_cursorIndexOfIosPid != -1) {
      final String _tmpIosPid;
      if (_cursor.isNull(_cursorIndexOfIosPid)) {
        _tmpIosPid = null;
      } else {
        _tmpIosPid = _cursor.getString(_cursorIndexOfIosPid);
      }
      _item.setIosPid(_tmpIosPid);
    }
    if (_cursorIndexOfId != -1) {
      final String _tmpId;
      if (_cursor.isNull(_cursorIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = _cursor.getString(_cursorIndexOfId);
      }
      _item.setId(_tmpId);
    }
    if (_cursorIndexOfDisplayName != -1) {
      final String _tmpDisplayName;
      if (_cursor.isNull(_cursorIndexOfDisplayName)) {
        _tmpDisplayName = null;
      } else {
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
      }
      _item.setDisplayName(_tmpDisplayName);
    }
    if (_cursorIndexOfContentDir != -1) {
      final String _tmpContentDir;
      if (_cursor.isNull(_cursorIndexOfContentDir)) {
        _tmpContentDir = null;
      } else {
        _tmpContentDir = _cursor.getString(_cursorIndexOfContentDir);
      }
      _item.setContentDir(_tmpContentDir);
    }
    if (_cursorIndexOfContentType != -1) {
      final String _tmpContentType;
      if (_cursor.isNull(_cursorIndexOfContentType)) {
        _tmpContentType = null;
      } else {
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
      }
      _item.setContentType(_tmpContentType);
    }
    if (_cursorIndexOfFileName != -1) {
      final String _tmpFileName;
      if (_cursor.isNull(_cursorIndexOfFileName)) {
        _tmpFileName = null;
      } else {
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
      }
      _item.setFileName(_tmpFileName);
    }
    if (_cursorIndexOfIsBookmarked != -1) {
      final boolean _tmpIsBookmarked;
      final int _tmp_4;
      _tmp_4 = _cursor.getInt(_cursorIndexOfIsBookmarked);
      _tmpIsBookmarked = _tmp_4 != 0;
      _item.setIsBookmarked(_tmpIsBookmarked);
    }
    if (_cursorIndexOfIsDownloaded != -1) {
      final boolean _tmpIsDownloaded;
      final int _tmp_5;
      _tmp_5 = _cursor.getInt(_cursorIndexOfIsDownloaded);
      _tmpIsDownloaded = _tmp_5 != 0;
      _item.setIsDownloaded(_tmpIsDownloaded);
    }
    if (_cursorIndexOfPageType != -1) {
      final String _tmpPageType;
      if (_cursor.isNull(_cursorIndexOfPageType)) {
        _tmpPageType = null;
      } else {
        _tmpPageType = _cursor.getString(_cursorIndexOfPageType);
      }
      _item.setPageType(_tmpPageType);
    }
    if (_cursorIndexOfUrl != -1) {
      final String _tmpUrl;
      if (_cursor.isNull(_cursorIndexOfUrl)) {
        _tmpUrl = null;
      } else {
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
      }
      _item.setUrl(_tmpUrl);
    }
    if (_cursorIndexOfKey != -1) {
      final String _tmpKey;
      if (_cursor.isNull(_cursorIndexOfKey)) {
        _tmpKey = null;
      } else {
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
      }
      _item.setKey(_tmpKey);
    }
    if (_cursorIndexOfIsFromZip != -1) {
      final boolean _tmpIsFromZip;
      final int _tmp_6;
      _tmp_6 = _cursor.getInt(_cursorIndexOfIsFromZip);
      _tmpIsFromZip = _tmp_6 != 0;
      _item.setIsFromZip(_tmpIsFromZip);
    }
    if (_cursorIndexOfIsEncrypted != -1) {
      final boolean _tmpIsEncrypted;
      final int _tmp_7;
      _tmp_7 = _cursor.getInt(_cursorIndexOfIsEncrypted);
      _tmpIsEncrypted = _tmp_7 != 0;
      _item.setIsEncrypted(_tmpIsEncrypted);
    }
    // Read with getLong to match the 64-bit value the adapters bind.
    if (_cursorIndexOfLastModified != -1) {
      final long _tmpLastModified;
      _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
      _item.setLastModified(_tmpLastModified);
    }
    // A new object is returned even when every column was missing, so this method never returns
    // null.
    return _item;
  }

  /**
   * Converters is only used through static calls above, so no converter instance has to be
   * supplied to the database, and the list is empty.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
