/*
 * Maps PopupPage objects to rows of the `PopupPage` SQLite table through Room, and maps rows back
 * into objects. Four statement adapters are built once in the constructor over one RoomDatabase.
 * They bind an entity's 34 fields to positional parameters for insert-or-ignore, delete-by-id,
 * update-or-replace-by-id and insert-then-update upserts, and every write method backed by an
 * adapter runs it inside a database transaction. Read methods run a caller-supplied
 * SupportSQLiteQuery and turn each cursor row into a PopupPage with entityFromCursor, either once
 * or as LiveData that re-queries when watched tables change. Some overrides only put a transaction
 * around the parent class's own logic.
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

import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The class keeps exactly five fields, all final and set in the constructor: the database handle
 * and four adapters. Every method reads these fields and never replaces them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PopupPageDao_Impl extends PopupPageDao {
  // All queries, transactions and LiveData invalidation in this class go through this one handle,
  // including the callables created later inside getLive and getLiveList.
  private final RoomDatabase db;

  // Backs both insert overloads. Its SQL is INSERT OR IGNORE, so a row that would break a
  // uniqueness constraint is skipped rather than overwriting the stored one.
  private final EntityInsertionAdapter<PopupPage> __insertionAdapterOfPopupPage;

  // Deletes by the `id` column alone, so no other field of the passed entity affects which row is
  // removed.
  private final EntityDeletionOrUpdateAdapter<PopupPage> __deletionAdapterOfPopupPage;

  // Rewrites all 34 columns of the row matched by `id`, using UPDATE OR REPLACE.
  private final EntityDeletionOrUpdateAdapter<PopupPage> __updateAdapterOfPopupPage;

  // Pairs a plain INSERT with a plain UPDATE, so one call either adds the row or rewrites the
  // existing one.
  private final EntityUpsertionAdapter<PopupPage> __upsertionAdapterOfPopupPage;

  // Each adapter builds its SQL from createQuery and binds values through its own bind method. The
  // binding positions in each bind must match the column order in that SQL exactly, so adding or
  // moving a column means changing the query text and every bind in this constructor together.
  public PopupPageDao_Impl(@NonNull final RoomDatabase __db) {
    this.db = __db;
    // The insert binding gives positions 1 to 34. The update and upsert adapters below repeat the
    // same order, so they can reuse the same column list.
    this.__insertionAdapterOfPopupPage = new EntityInsertionAdapter<PopupPage>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PopupPage entity) {
        // A text column gets NULL when its getter returns null, because bindString on an Android
        // statement rejects a null value. The same pattern covers every nullable String field
        // below.
        if (entity.getCustomUniqueId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCustomUniqueId());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAuthor());
        }
        if (entity.getCustomArticleId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCustomArticleId());
        }
        // Booleans are stored as integers: true becomes 1 and false becomes 0. entityFromCursor
        // treats any nonzero value as true when reading them back.
        final int _tmp = entity.isLoadedSafely() ? 1 : 0;
        statement.bindLong(4, _tmp);
        // Converters turns the whole media object list into one string for a single column. When
        // the converter yields null, the column is set to NULL rather than to an empty string.
        final String _tmp_1 = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPageFileName());
        }
        final int _tmp_2 = entity.isPreview() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final int _tmp_3 = entity.isSuggestDoublePageMode() ? 1 : 0;
        statement.bindLong(10, _tmp_3);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getName());
        }
        // Page count, page number and parent page are bound directly with bindLong and no null
        // check. A row written here therefore always holds a number in these three columns.
        statement.bindLong(17, entity.getPageCount());
        statement.bindLong(18, entity.getPageNum());
        statement.bindLong(19, entity.getParentPage());
        // Position 20 fills the `uniqueId` column, but its value comes from getPubGuid.
        // entityFromCursor mirrors this by reading `uniqueId` back through setPubGuid, so the
        // pairing must change on both sides together.
        if (entity.getPubGuid() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getIosPid());
        }
        // The `id` value bound here is the same value the delete and update adapters use in their
        // WHERE clause to find the row again.
        if (entity.getId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getFileName());
        }
        // Bookmark and download flags use the same 1/0 encoding as the other booleans.
        final int _tmp_4 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(27, _tmp_4);
        final int _tmp_5 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(28, _tmp_5);
        if (entity.getPageType() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getKey());
        }
        final int _tmp_6 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(32, _tmp_6);
        final int _tmp_7 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(33, _tmp_7);
        // lastModified is bound as a long, so values beyond the int range are stored without
        // truncation.
        statement.bindLong(34, entity.getLastModified());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Parameter positions follow this column list, from `customUniqueId` at 1 to
        // `lastModified` at 34. OR IGNORE turns a conflicting insert into a no-op instead of an
        // exception, and insertAndReturnId then reports -1.
        return "INSERT OR IGNORE INTO `PopupPage` (`customUniqueId`,`author`,`customArticleId`,`loadedSafely`,`mediaObjects`,`mediaObjectsFileName`,`mediaObjectsUrl`,`pageFileName`,`preview`,`suggestDoublePageMode`,`thumbnailFileName`,`thumbnailUrl`,`thumbsPageId`,`viewId`,`editionGuid`,`name`,`pageCount`,`pageNum`,`parentPage`,`uniqueId`,`iosPid`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Only one parameter is bound, so an entity with most fields unset still deletes correctly as
    // long as its id is set.
    this.__deletionAdapterOfPopupPage = new EntityDeletionOrUpdateAdapter<PopupPage>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PopupPage entity) {
        // A null id binds NULL, and because `id` = NULL is never true in SQL, such a delete
        // removes no row.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `PopupPage` WHERE `id` = ?";
      }
    };
    // Positions 1 to 34 repeat the insert binding so they line up with the SET list. Position 35
    // is added for the WHERE clause.
    this.__updateAdapterOfPopupPage = new EntityDeletionOrUpdateAdapter<PopupPage>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PopupPage entity) {
        if (entity.getCustomUniqueId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCustomUniqueId());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAuthor());
        }
        if (entity.getCustomArticleId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCustomArticleId());
        }
        final int _tmp = entity.isLoadedSafely() ? 1 : 0;
        statement.bindLong(4, _tmp);
        // Uses the same list-to-string conversion as the insert path, so a row written by either
        // path reads back the same way.
        final String _tmp_1 = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPageFileName());
        }
        final int _tmp_2 = entity.isPreview() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final int _tmp_3 = entity.isSuggestDoublePageMode() ? 1 : 0;
        statement.bindLong(10, _tmp_3);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getName());
        }
        // These three numeric fields again carry no null handling, matching the insert binding.
        statement.bindLong(17, entity.getPageCount());
        statement.bindLong(18, entity.getPageNum());
        statement.bindLong(19, entity.getParentPage());
        // As in the insert adapter, the pub-guid value goes to the `uniqueId` column.
        if (entity.getPubGuid() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getIosPid());
        }
        if (entity.getId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getFileName());
        }
        final int _tmp_4 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(27, _tmp_4);
        final int _tmp_5 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(28, _tmp_5);
        if (entity.getPageType() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getKey());
        }
        final int _tmp_6 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(32, _tmp_6);
        final int _tmp_7 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(33, _tmp_7);
        statement.bindLong(34, entity.getLastModified());
        // The id is bound twice: at position 22 it sets `id`, and here at position 35 it locates
        // the row. The update therefore leaves the row's id as it was, and a null id matches no
        // row.
        if (entity.getId() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, if the new values collide with a uniqueness constraint held by another
        // row, SQLite deletes that other row before updating this one. When no row has the id,
        // zero rows change and no error is raised.
        return "UPDATE OR REPLACE `PopupPage` SET `customUniqueId` = ?,`author` = ?,`customArticleId` = ?,`loadedSafely` = ?,`mediaObjects` = ?,`mediaObjectsFileName` = ?,`mediaObjectsUrl` = ?,`pageFileName` = ?,`preview` = ?,`suggestDoublePageMode` = ?,`thumbnailFileName` = ?,`thumbnailUrl` = ?,`thumbsPageId` = ?,`viewId` = ?,`editionGuid` = ?,`name` = ?,`pageCount` = ?,`pageNum` = ?,`parentPage` = ?,`uniqueId` = ?,`iosPid` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
      }
    };
    // EntityUpsertionAdapter first tries the insert adapter below. If that fails on a uniqueness
    // conflict, it runs the update adapter below for the same entity instead.
    this.__upsertionAdapterOfPopupPage = new EntityUpsertionAdapter<PopupPage>(new EntityInsertionAdapter<PopupPage>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PopupPage entity) {
        // Same 34-position binding as the standalone insert adapter; it must stay in step with the
        // INSERT text in this inner adapter.
        if (entity.getCustomUniqueId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCustomUniqueId());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAuthor());
        }
        if (entity.getCustomArticleId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCustomArticleId());
        }
        final int _tmp = entity.isLoadedSafely() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final String _tmp_1 = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPageFileName());
        }
        final int _tmp_2 = entity.isPreview() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final int _tmp_3 = entity.isSuggestDoublePageMode() ? 1 : 0;
        statement.bindLong(10, _tmp_3);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getName());
        }
        // Numeric and boolean fields are bound exactly as in the other adapters, so rows written
        // by upsert read back identically.
        statement.bindLong(17, entity.getPageCount());
        statement.bindLong(18, entity.getPageNum());
        statement.bindLong(19, entity.getParentPage());
        if (entity.getPubGuid() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getIosPid());
        }
        if (entity.getId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getFileName());
        }
        final int _tmp_4 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(27, _tmp_4);
        final int _tmp_5 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(28, _tmp_5);
        if (entity.getPageType() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getKey());
        }
        final int _tmp_6 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(32, _tmp_6);
        final int _tmp_7 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(33, _tmp_7);
        statement.bindLong(34, entity.getLastModified());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // This is a plain INSERT without OR IGNORE, so a conflict raises the exception that the
        // upsertion adapter needs in order to fall back to the update.
        return "INSERT INTO `PopupPage` (`customUniqueId`,`author`,`customArticleId`,`loadedSafely`,`mediaObjects`,`mediaObjectsFileName`,`mediaObjectsUrl`,`pageFileName`,`preview`,`suggestDoublePageMode`,`thumbnailFileName`,`thumbnailUrl`,`thumbsPageId`,`viewId`,`editionGuid`,`name`,`pageCount`,`pageNum`,`parentPage`,`uniqueId`,`iosPid`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    }, new EntityDeletionOrUpdateAdapter<PopupPage>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PopupPage entity) {
        // Positions 1 to 34 feed the SET list of the fallback update and must match it one for
        // one.
        if (entity.getCustomUniqueId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCustomUniqueId());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAuthor());
        }
        if (entity.getCustomArticleId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCustomArticleId());
        }
        final int _tmp = entity.isLoadedSafely() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final String _tmp_1 = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPageFileName());
        }
        final int _tmp_2 = entity.isPreview() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final int _tmp_3 = entity.isSuggestDoublePageMode() ? 1 : 0;
        statement.bindLong(10, _tmp_3);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getName());
        }
        statement.bindLong(17, entity.getPageCount());
        statement.bindLong(18, entity.getPageNum());
        statement.bindLong(19, entity.getParentPage());
        if (entity.getPubGuid() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getIosPid());
        }
        if (entity.getId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getFileName());
        }
        final int _tmp_4 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(27, _tmp_4);
        final int _tmp_5 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(28, _tmp_5);
        if (entity.getPageType() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getKey());
        }
        final int _tmp_6 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(32, _tmp_6);
        final int _tmp_7 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(33, _tmp_7);
        statement.bindLong(34, entity.getLastModified());
        // Position 35 feeds WHERE `id` = ?, so the fallback rewrites the row whose id equals the
        // entity's id.
        if (entity.getId() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // This is a plain UPDATE rather than UPDATE OR REPLACE, so a conflict here is raised to
        // the caller instead of being resolved by deleting rows.
        return "UPDATE `PopupPage` SET `customUniqueId` = ?,`author` = ?,`customArticleId` = ?,`loadedSafely` = ?,`mediaObjects` = ?,`mediaObjectsFileName` = ?,`mediaObjectsUrl` = ?,`pageFileName` = ?,`preview` = ?,`suggestDoublePageMode` = ?,`thumbnailFileName` = ?,`thumbnailUrl` = ?,`thumbsPageId` = ?,`viewId` = ?,`editionGuid` = ?,`name` = ?,`pageCount` = ?,`pageNum` = ?,`parentPage` = ?,`uniqueId` = ?,`iosPid` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
      }
    });
  }

  // Deletes one row by id inside its own transaction. endTransaction in the finally block commits
  // only if setTransactionSuccessful was reached, so an exception from handle rolls the delete
  // back. The assertion first rejects a call made from a coroutine context inherited from a
  // suspending Room transaction.
  @Override
  public void delete(@NonNull final PopupPage item) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.__deletionAdapterOfPopupPage.handle(item);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  // All items are deleted in one transaction, so either every matching row goes or, if an
  // exception is thrown, none do. An empty list commits a transaction that changes nothing.
  @Override
  public void delete(@NonNull final List<PopupPage> items) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.__deletionAdapterOfPopupPage.handleMultiple(items);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  // No adapter is used here: the caller's query does the work, and its result is read as a
  // boolean. Only the first column of the first row counts, with nonzero meaning true; an empty
  // result gives false.
  @Override
  public boolean delete(@NonNull final SupportSQLiteQuery query) {
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, query, false, null);
    try {
      final boolean _result;
      // moveToFirst returns false for an empty result, which is what yields false rather than a
      // read from a missing row.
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

  // Returns only the first row of the result; any further rows are ignored, and an empty result
  // returns null.
  @Nullable
  @Override
  PopupPage get(@NonNull final SupportSQLiteQuery query) {
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, query, false, null);
    try {
      final PopupPage _result;
      if (_cursor.moveToFirst()) {
        _result = entityFromCursor(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Puts the parent's implementation inside one transaction, which is committed only if the parent
  // returns without throwing. No suspending-transaction check is made on this path.
  @NonNull
  @Override
  public List<LiveData<PopupPage>> getDistinctPages(@Nullable final String editionGuid,
      @NonNull final String pageType) {
    this.db.beginTransaction();
    try {
      final List<LiveData<PopupPage>> _result = super.getDistinctPages(editionGuid, pageType);
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  // Converts rows in cursor order. A result with no rows gives an empty list, never null.
  @NonNull
  @Override
  List<PopupPage> getList(@NonNull final SupportSQLiteQuery query) {
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, query, false, null);
    try {
      // The list is presized to the cursor's row count, so adding the rows never has to grow it.
      final List<PopupPage> _result = new ArrayList<PopupPage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PopupPage _item;
        _item = entityFromCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Returns LiveData that runs the query when observed. It runs the query again whenever any of
  // these seven tables is invalidated, even when the change touches no PopupPage row. The false
  // argument means each run is not wrapped in a transaction.
  @NonNull
  @Override
  LiveData<PopupPage> getLive(@NonNull final SupportSQLiteQuery query) {
    return this.db.getInvalidationTracker().createLiveData(new String[] {"ReaderEdition",
        "ReaderPage", "PopupPage", "TemplatePage", "TemplateEdition", "TemplateSection",
        "TemplatePullout"}, false, new Callable<PopupPage>() {
      @Override
      @Nullable
      public PopupPage call() throws Exception {
        // Reaches the database through the outer instance's field. The cursor is closed in finally
        // even if conversion throws, and an empty result emits null to observers.
        final Cursor _cursor = DBUtil.query(PopupPageDao_Impl.this.db, query, false, null);
        try {
          final PopupPage _result;
          if (_cursor.moveToFirst()) {
            _result = entityFromCursor(_cursor);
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

  @NonNull
  @Override
  LiveData<List<PopupPage>> getLiveList(@NonNull final SupportSQLiteQuery query) {
    // Same pattern as getLive, but it emits a whole list and is re-run when any of these six
    // tables is invalidated.
    return this.db.getInvalidationTracker().createLiveData(new String[] {"ReaderEdition",
        "ReaderPage", "PopupPage", "TemplatePage", "TemplateEdition", "TemplateSection"}, false,
        new Callable<List<PopupPage>>() {
      @Override
      @NonNull
      public List<PopupPage> call() throws Exception {
        // Each run builds a fresh list; an empty result emits an empty list rather than null.
        final Cursor _cursor = DBUtil.query(PopupPageDao_Impl.this.db, query, false, null);
        try {
          final List<PopupPage> _result = new ArrayList<PopupPage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PopupPage _item;
            _item = entityFromCursor(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Returns the SQLite row id of the inserted row, or -1 when OR IGNORE skipped it because of a
  // conflict. That row id is SQLite's internal rowid, not the string `id` column.
  @Override
  public long insert(@NonNull final PopupPage item) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      final long _result = this.__insertionAdapterOfPopupPage.insertAndReturnId(item);
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  // Returns one row id per item, in list order, with -1 for each skipped item. For example, three
  // items where only the second already exists give {r1, -1, r3}, where r1 and r3 are the new row
  // ids.
  @NonNull
  @Override
  public long[] insert(@NonNull final List<PopupPage> items) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Every insert in the list shares one transaction, so an exception part way through undoes
      // the earlier inserts.
      final long[] _result = this.__insertionAdapterOfPopupPage.insertAndReturnIdsArray(items);
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  // Adds only a transaction around the parent's insertPages. An exception escaping it rolls back
  // every page written so far, and no suspending-transaction check is made.
  @Override
  public void insertPages(@NonNull final List<? extends PopupPage> pages) {
    this.db.beginTransaction();
    try {
      super.insertPages(pages);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  // Reads the result the same way as delete(query): first column of the first row, nonzero means
  // true. For example, a result of 1 gives true, while 0 or no rows give false.
  @Override
  public boolean isBookmarkedQuery(@NonNull final SupportSQLiteQuery query) {
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, query, false, null);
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

  // Runs UPDATE OR REPLACE matched by id. The changed-row count returned by handle is discarded,
  // so the caller is not told whether any row matched.
  @Override
  public void replace(@NonNull final PopupPage item) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.__updateAdapterOfPopupPage.handle(item);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  // Updates all items in one transaction, each matched by its own id. An item whose id matches no
  // row changes nothing, and the other items still apply.
  @Override
  public void replace(@NonNull final List<PopupPage> items) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.__updateAdapterOfPopupPage.handleMultiple(items);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  // Passes the single-item upsert to the parent's implementation inside a transaction, while the
  // list overload calls the upsertion adapter directly. No suspending-transaction check is made
  // here.
  @Override
  public void upsert(@NonNull final PopupPage item) {
    this.db.beginTransaction();
    try {
      super.upsert(item);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  // Each item is inserted, or updated by id after a uniqueness conflict, all within one
  // transaction that rolls back entirely if an exception escapes.
  @Override
  public void upsert(@NonNull final List<PopupPage> items) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.__upsertionAdapterOfPopupPage.upsert(items);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  // Adds only a transaction around the parent's upsertPage; whatever that method writes is
  // committed together or not at all.
  @Override
  public void upsertPage(@NonNull final PopupPage basePage) {
    this.db.beginTransaction();
    try {
      super.upsertPage(basePage);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  // Builds one PopupPage from the cursor's current row; the caller must already have moved the
  // cursor onto a row. Columns are found by name, so any caller query works regardless of column
  // order. A column missing from the result gets index -1 and its setter is skipped, which leaves
  // the value from PopupPage's no-argument constructor. All 34 names are looked up again on every
  // call, that is, once per row.
  private PopupPage entityFromCursor(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfCustomUniqueId = CursorUtil.getColumnIndex(_cursor, "customUniqueId");
    final int _cursorIndexOfAuthor = CursorUtil.getColumnIndex(_cursor, "author");
    final int _cursorIndexOfCustomArticleId = CursorUtil.getColumnIndex(_cursor, "customArticleId");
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
    // The `uniqueId` column is read into the pub-guid field, matching how every adapter binds it.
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
    // The entity starts from its no-argument constructor, so a partial column set yields a partly
    // filled object rather than an error.
    final PopupPage _item = new PopupPage();
    if (_cursorIndexOfCustomUniqueId != -1) {
      final String _tmpCustomUniqueId;
      // Text columns check isNull first, so an SQL NULL becomes a Java null instead of whatever
      // getString would return.
      if (_cursor.isNull(_cursorIndexOfCustomUniqueId)) {
        _tmpCustomUniqueId = null;
      } else {
        _tmpCustomUniqueId = _cursor.getString(_cursorIndexOfCustomUniqueId);
      }
      _item.setCustomUniqueId(_tmpCustomUniqueId);
    }
    if (_cursorIndexOfAuthor != -1) {
      final String _tmpAuthor;
      if (_cursor.isNull(_cursorIndexOfAuthor)) {
        _tmpAuthor = null;
      } else {
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
      }
      _item.setAuthor(_tmpAuthor);
    }
    if (_cursorIndexOfCustomArticleId != -1) {
      final String _tmpCustomArticleId;
      if (_cursor.isNull(_cursorIndexOfCustomArticleId)) {
        _tmpCustomArticleId = null;
      } else {
        _tmpCustomArticleId = _cursor.getString(_cursorIndexOfCustomArticleId);
      }
      _item.setCustomArticleId(_tmpCustomArticleId);
    }
    // Boolean columns are read as int with no null check. A NULL cell reads as 0 and so becomes
    // false, while any nonzero value, for example 2, becomes true.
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
      // The stored string goes to Converters even when it is null, so the converter alone decides
      // what a NULL column turns into.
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
    // Integer columns have no null check either, so a NULL cell in pageCount, pageNum or
    // parentPage reads as 0.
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
    // A NULL `uniqueId` leaves pub guid null, as with the other text columns.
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
    // isBookmarked and isDownloaded are decoded with the same nonzero-is-true rule used for the
    // other flags.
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
    // Read with getLong, so a lastModified value beyond the int range comes back unchanged.
    if (_cursorIndexOfLastModified != -1) {
      final long _tmpLastModified;
      _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
      _item.setLastModified(_tmpLastModified);
    }
    // Every setter above runs only for columns present in the result, so the returned object
    // reflects exactly the columns the query selected.
    return _item;
  }

  // Returns an empty list, meaning this class needs no provided type-converter instances:
  // Converters is reached only through static calls.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
