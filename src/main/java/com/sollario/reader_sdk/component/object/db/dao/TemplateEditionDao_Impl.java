/*
 * Persists TemplateEdition objects in the `TemplateEdition` SQLite table through Room and reads
 * them back, mapping 36 entity properties to columns by fixed parameter positions. Four statement
 * adapters, built once in the constructor against the shared RoomDatabase, do the writes:
 * insert-or-ignore, delete by `id`, update-or-replace by `id`, and an upsert pair that inserts and
 * falls back to an update. The single, list and upsert write methods open a transaction, call an
 * adapter and commit only after it returns. Reads take a caller-built SupportSQLiteQuery, and rows
 * that become entities all pass through one cursor converter that tolerates missing columns.
 * LiveData variants re-run their query when Room's invalidation tracker reports a change to any of
 * the tables they watch.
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
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.reader_sdk.component.object.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete DAO for TemplateEdition rows. Every statement it builds lists the same 36 columns in
 * the same order, so a new entity property has to be added at the same position in each column
 * list, each VALUES or SET clause, each bind method and the cursor converter.
 */
@SuppressWarnings("unchecked")
public final class TemplateEditionDao_Impl extends TemplateEditionDao {
  /**
   * The one database this DAO uses. Every adapter is created against it, and it supplies the
   * transactions, the cursor queries and the invalidation tracker behind the LiveData readers.
   */
  private final RoomDatabase __db;

  /**
   * Writes rows with INSERT OR IGNORE. If a row with a conflicting key already exists, the insert
   * is skipped and the stored row is left unchanged.
   */
  private final EntityInsertionAdapter<TemplateEdition> __insertionAdapterOfTemplateEdition;

  /**
   * Deletes a row matching the entity's `id`. Only the id is bound, so the entity's other fields
   * have no effect on what gets removed.
   */
  private final EntityDeletionOrUpdateAdapter<TemplateEdition> __deletionAdapterOfTemplateEdition;

  /**
   * Rewrites all 36 columns of the row whose `id` matches the entity, using UPDATE OR REPLACE as
   * the conflict rule.
   */
  private final EntityDeletionOrUpdateAdapter<TemplateEdition> __updateAdapterOfTemplateEdition;

  /**
   * Inserts and, when the insert hits a uniqueness conflict, updates instead. Only the list form
   * of upsert uses this field directly.
   */
  private final EntityUpsertionAdapter<TemplateEdition> __upsertionAdapterOfTemplateEdition;

  /**
   * Builds the four adapters once. Each compiles its SQL on first use and reuses the statement
   * afterwards, so building them here avoids rebuilding them per call.
   */
  public TemplateEditionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter: bind() fills parameters 1 to 36 in the exact order of the column list in
    // createQuery() below.
    this.__insertionAdapterOfTemplateEdition = new EntityInsertionAdapter<TemplateEdition>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplateEdition entity) {
        // Nullable strings bind SQL NULL when absent and the string otherwise. The same pattern
        // repeats for every String column, so a null property is stored as NULL and never as an
        // empty string.
        if (entity.getFlow() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFlow());
        }
        if (entity.getImage() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getImage());
        }
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The cursor
        // converter turns any non-zero value back into true.
        final int _tmp = entity.isLive() ? 1 : 0;
        statement.bindLong(3, _tmp);
        if (entity.getDateMode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDateMode());
        }
        if (entity.getArticleMode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getArticleMode());
        }
        // Primitive long and int properties are bound directly with no null branch, because they
        // cannot be null.
        statement.bindLong(6, entity.getLastProcessed());
        final int _tmp_1 = entity.isSilentPushSent() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        if (entity.getApplicationGuid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getApplicationGuid());
        }
        final int _tmp_2 = entity.isFinishedProcessing() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        if (entity.getCache() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCache());
        }
        statement.bindLong(11, entity.getEpochPubDate());
        // The edition rules object is turned into a string by Converters before binding. If the
        // converter returns null, the column is set to NULL.
        final String _tmp_3 = Converters.fromEditionRulesToString(entity.getEditionRules());
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_3);
        }
        // Page browser sections are serialised by Converters into the column named
        // `mPageBrowserSections`. That column name differs from the getter name and has to match
        // the cursor converter's lookup.
        final String _tmp_4 = Converters.fromTemplateEditionSparseArray(entity.getPageBrowserSections());
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        if (entity.getLastModifiedString() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getLastModifiedString());
        }
        if (entity.getPopupListFileName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getPopupListFileName());
        }
        if (entity.getPopupListUrl() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getPopupListUrl());
        }
        if (entity.getPublicationName() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getPublicationName());
        }
        if (entity.getDate() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getDate());
        }
        if (entity.getName() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getName());
        }
        statement.bindLong(20, entity.getPageCount());
        // The sections list is written through Converters.fromStringToReaderSectionList, and the
        // cursor converter reads it back through Converters.fromReaderSectionListToString. Those
        // two calls must stay paired for values to round-trip.
        final String _tmp_5 = Converters.fromStringToReaderSectionList(entity.getSections());
        if (_tmp_5 == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp_5);
        }
        if (entity.getPublicationId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getPublicationId());
        }
        if (entity.getZipUrl() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getZipUrl());
        }
        // The id goes in position 24, matching the 24th column, `id`, in the insert column list.
        if (entity.getId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getFileName());
        }
        final int _tmp_6 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(29, _tmp_6);
        final int _tmp_7 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(30, _tmp_7);
        if (entity.getPageType() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getKey());
        }
        final int _tmp_8 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(34, _tmp_8);
        final int _tmp_9 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(35, _tmp_9);
        // Position 36 is the last placeholder. The count of binds must equal the 36 question marks
        // in the VALUES clause, or the statement will fail or bind the wrong columns.
        statement.bindLong(36, entity.getLastModified());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR IGNORE makes a conflicting insert a silent no-op. insertAndReturnId then reports -1
        // for that item rather than throwing.
        return "INSERT OR IGNORE INTO `TemplateEdition` (`flow`,`image`,`islive`,`datemode`,`articlemode`,`lastprocessed`,`silentpushsent`,`applicationguid`,`finishedprocessing`,`cache`,`epochPubDate`,`editionRules`,`mPageBrowserSections`,`lastModifiedString`,`popupListFileName`,`popupListUrl`,`publicationName`,`date`,`name`,`pageCount`,`sections`,`publicationId`,`zipUrl`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Delete adapter: binds only the id, because the WHERE clause has a single placeholder.
    this.__deletionAdapterOfTemplateEdition = new EntityDeletionOrUpdateAdapter<TemplateEdition>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplateEdition entity) {
        // A null id binds NULL, and `id = NULL` matches no row in SQL. Deleting an entity without
        // an id therefore removes nothing.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Rows are matched by `id` alone.
        return "DELETE FROM `TemplateEdition` WHERE `id` = ?";
      }
    };
    // Update adapter: binds the 36 SET values in insert order, then binds the id once more as
    // parameter 37 for the WHERE clause.
    this.__updateAdapterOfTemplateEdition = new EntityDeletionOrUpdateAdapter<TemplateEdition>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplateEdition entity) {
        // Positions 1 to 36 mirror the insert adapter exactly. Any column reorder has to be
        // applied to all four bind methods together.
        if (entity.getFlow() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFlow());
        }
        if (entity.getImage() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getImage());
        }
        final int _tmp = entity.isLive() ? 1 : 0;
        statement.bindLong(3, _tmp);
        if (entity.getDateMode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDateMode());
        }
        if (entity.getArticleMode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getArticleMode());
        }
        statement.bindLong(6, entity.getLastProcessed());
        final int _tmp_1 = entity.isSilentPushSent() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        if (entity.getApplicationGuid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getApplicationGuid());
        }
        final int _tmp_2 = entity.isFinishedProcessing() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        if (entity.getCache() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCache());
        }
        statement.bindLong(11, entity.getEpochPubDate());
        final String _tmp_3 = Converters.fromEditionRulesToString(entity.getEditionRules());
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_3);
        }
        final String _tmp_4 = Converters.fromTemplateEditionSparseArray(entity.getPageBrowserSections());
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        if (entity.getLastModifiedString() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getLastModifiedString());
        }
        if (entity.getPopupListFileName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getPopupListFileName());
        }
        if (entity.getPopupListUrl() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getPopupListUrl());
        }
        if (entity.getPublicationName() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getPublicationName());
        }
        if (entity.getDate() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getDate());
        }
        if (entity.getName() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getName());
        }
        statement.bindLong(20, entity.getPageCount());
        final String _tmp_5 = Converters.fromStringToReaderSectionList(entity.getSections());
        if (_tmp_5 == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp_5);
        }
        if (entity.getPublicationId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getPublicationId());
        }
        if (entity.getZipUrl() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getZipUrl());
        }
        // Position 24 sets the `id` column itself. Since it comes from the same getter as the
        // WHERE value, the row keeps its id.
        if (entity.getId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getFileName());
        }
        final int _tmp_6 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(29, _tmp_6);
        final int _tmp_7 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(30, _tmp_7);
        if (entity.getPageType() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getKey());
        }
        final int _tmp_8 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(34, _tmp_8);
        final int _tmp_9 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(35, _tmp_9);
        statement.bindLong(36, entity.getLastModified());
        // Parameter 37 fills the `WHERE id = ?` placeholder that selects which row to rewrite. A
        // null id matches nothing, so the update changes no row.
        if (entity.getId() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means that if the new values break a uniqueness constraint held by another
        // row, SQLite removes that other row so this update can go through.
        return "UPDATE OR REPLACE `TemplateEdition` SET `flow` = ?,`image` = ?,`islive` = ?,`datemode` = ?,`articlemode` = ?,`lastprocessed` = ?,`silentpushsent` = ?,`applicationguid` = ?,`finishedprocessing` = ?,`cache` = ?,`epochPubDate` = ?,`editionRules` = ?,`mPageBrowserSections` = ?,`lastModifiedString` = ?,`popupListFileName` = ?,`popupListUrl` = ?,`publicationName` = ?,`date` = ?,`name` = ?,`pageCount` = ?,`sections` = ?,`publicationId` = ?,`zipUrl` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
      }
    };
    // Upsert adapter: pairs a plain insert with a plain update. The insert is tried first, and the
    // update runs for items whose insert fails on a uniqueness conflict.
    this.__upsertionAdapterOfTemplateEdition = new EntityUpsertionAdapter<TemplateEdition>(new EntityInsertionAdapter<TemplateEdition>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // This insert has no OR IGNORE, so a key conflict raises a constraint error. That error is
        // what tells the upsertion adapter to switch to the update statement.
        return "INSERT INTO `TemplateEdition` (`flow`,`image`,`islive`,`datemode`,`articlemode`,`lastprocessed`,`silentpushsent`,`applicationguid`,`finishedprocessing`,`cache`,`epochPubDate`,`editionRules`,`mPageBrowserSections`,`lastModifiedString`,`popupListFileName`,`popupListUrl`,`publicationName`,`date`,`name`,`pageCount`,`sections`,`publicationId`,`zipUrl`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Same 36-position binding as the insert adapter above, so both insert paths store identical
      // column values.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplateEdition entity) {
        if (entity.getFlow() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFlow());
        }
        if (entity.getImage() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getImage());
        }
        final int _tmp = entity.isLive() ? 1 : 0;
        statement.bindLong(3, _tmp);
        if (entity.getDateMode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDateMode());
        }
        if (entity.getArticleMode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getArticleMode());
        }
        statement.bindLong(6, entity.getLastProcessed());
        final int _tmp_1 = entity.isSilentPushSent() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        if (entity.getApplicationGuid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getApplicationGuid());
        }
        final int _tmp_2 = entity.isFinishedProcessing() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        if (entity.getCache() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCache());
        }
        statement.bindLong(11, entity.getEpochPubDate());
        final String _tmp_3 = Converters.fromEditionRulesToString(entity.getEditionRules());
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_3);
        }
        final String _tmp_4 = Converters.fromTemplateEditionSparseArray(entity.getPageBrowserSections());
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        if (entity.getLastModifiedString() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getLastModifiedString());
        }
        if (entity.getPopupListFileName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getPopupListFileName());
        }
        if (entity.getPopupListUrl() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getPopupListUrl());
        }
        if (entity.getPublicationName() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getPublicationName());
        }
        if (entity.getDate() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getDate());
        }
        if (entity.getName() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getName());
        }
        statement.bindLong(20, entity.getPageCount());
        final String _tmp_5 = Converters.fromStringToReaderSectionList(entity.getSections());
        if (_tmp_5 == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp_5);
        }
        if (entity.getPublicationId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getPublicationId());
        }
        if (entity.getZipUrl() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getZipUrl());
        }
        if (entity.getId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getFileName());
        }
        final int _tmp_6 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(29, _tmp_6);
        final int _tmp_7 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(30, _tmp_7);
        if (entity.getPageType() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getKey());
        }
        final int _tmp_8 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(34, _tmp_8);
        final int _tmp_9 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(35, _tmp_9);
        statement.bindLong(36, entity.getLastModified());
      }
    }, new EntityDeletionOrUpdateAdapter<TemplateEdition>(__db) {
      // Update half of the upsert pair. It only runs for items whose insert conflicted.
      @Override
      @NonNull
      protected String createQuery() {
        // A plain UPDATE with no conflict clause. Unlike the replace() path, a uniqueness
        // violation here raises an error instead of deleting another row.
        return "UPDATE `TemplateEdition` SET `flow` = ?,`image` = ?,`islive` = ?,`datemode` = ?,`articlemode` = ?,`lastprocessed` = ?,`silentpushsent` = ?,`applicationguid` = ?,`finishedprocessing` = ?,`cache` = ?,`epochPubDate` = ?,`editionRules` = ?,`mPageBrowserSections` = ?,`lastModifiedString` = ?,`popupListFileName` = ?,`popupListUrl` = ?,`publicationName` = ?,`date` = ?,`name` = ?,`pageCount` = ?,`sections` = ?,`publicationId` = ?,`zipUrl` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
      }

      // Binds the 36 SET values, then the id as parameter 37 for the WHERE clause, just like the
      // standalone update adapter.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplateEdition entity) {
        if (entity.getFlow() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFlow());
        }
        if (entity.getImage() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getImage());
        }
        final int _tmp = entity.isLive() ? 1 : 0;
        statement.bindLong(3, _tmp);
        if (entity.getDateMode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDateMode());
        }
        if (entity.getArticleMode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getArticleMode());
        }
        statement.bindLong(6, entity.getLastProcessed());
        final int _tmp_1 = entity.isSilentPushSent() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        if (entity.getApplicationGuid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getApplicationGuid());
        }
        final int _tmp_2 = entity.isFinishedProcessing() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        if (entity.getCache() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCache());
        }
        statement.bindLong(11, entity.getEpochPubDate());
        final String _tmp_3 = Converters.fromEditionRulesToString(entity.getEditionRules());
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_3);
        }
        final String _tmp_4 = Converters.fromTemplateEditionSparseArray(entity.getPageBrowserSections());
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        if (entity.getLastModifiedString() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getLastModifiedString());
        }
        if (entity.getPopupListFileName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getPopupListFileName());
        }
        if (entity.getPopupListUrl() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getPopupListUrl());
        }
        if (entity.getPublicationName() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getPublicationName());
        }
        if (entity.getDate() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getDate());
        }
        if (entity.getName() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getName());
        }
        statement.bindLong(20, entity.getPageCount());
        final String _tmp_5 = Converters.fromStringToReaderSectionList(entity.getSections());
        if (_tmp_5 == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp_5);
        }
        if (entity.getPublicationId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getPublicationId());
        }
        if (entity.getZipUrl() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getZipUrl());
        }
        if (entity.getId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getFileName());
        }
        final int _tmp_6 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(29, _tmp_6);
        final int _tmp_7 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(30, _tmp_7);
        if (entity.getPageType() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getKey());
        }
        final int _tmp_8 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(34, _tmp_8);
        final int _tmp_9 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(35, _tmp_9);
        statement.bindLong(36, entity.getLastModified());
        // The WHERE id comes from the same entity, so the update targets the row whose insert just
        // conflicted on that id.
        if (entity.getId() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getId());
        }
      }
    });
  }

  /**
   * Reports no type-converter classes for this DAO. The Converters methods it uses are called
   * statically, so nothing needs to be supplied to Room for them.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Builds one TemplateEdition from the cursor's current row. Callers position the cursor first,
   * and this method never moves it.
   */
  @NonNull
  private TemplateEdition __entityCursorConverter_comSollarioReaderSdkComponentObjectContentTemplateTemplateEdition(
      @NonNull final Cursor cursor) {
    // Columns are looked up by name, not position. CursorUtil.getColumnIndex returns -1 when the
    // query did not select that column, so a caller's query may project any subset of columns.
    final int _cursorIndexOfFlow = CursorUtil.getColumnIndex(cursor, "flow");
    final int _cursorIndexOfImage = CursorUtil.getColumnIndex(cursor, "image");
    final int _cursorIndexOfIsLive = CursorUtil.getColumnIndex(cursor, "islive");
    final int _cursorIndexOfDateMode = CursorUtil.getColumnIndex(cursor, "datemode");
    final int _cursorIndexOfArticleMode = CursorUtil.getColumnIndex(cursor, "articlemode");
    final int _cursorIndexOfLastProcessed = CursorUtil.getColumnIndex(cursor, "lastprocessed");
    final int _cursorIndexOfSilentPushSent = CursorUtil.getColumnIndex(cursor, "silentpushsent");
    final int _cursorIndexOfApplicationGuid = CursorUtil.getColumnIndex(cursor, "applicationguid");
    final int _cursorIndexOfFinishedProcessing = CursorUtil.getColumnIndex(cursor, "finishedprocessing");
    final int _cursorIndexOfCache = CursorUtil.getColumnIndex(cursor, "cache");
    final int _cursorIndexOfEpochPubDate = CursorUtil.getColumnIndex(cursor, "epochPubDate");
    final int _cursorIndexOfEditionRules = CursorUtil.getColumnIndex(cursor, "editionRules");
    final int _cursorIndexOfMPageBrowserSections = CursorUtil.getColumnIndex(cursor, "mPageBrowserSections");
    final int _cursorIndexOfLastModifiedString = CursorUtil.getColumnIndex(cursor, "lastModifiedString");
    final int _cursorIndexOfPopupListFileName = CursorUtil.getColumnIndex(cursor, "popupListFileName");
    final int _cursorIndexOfPopupListUrl = CursorUtil.getColumnIndex(cursor, "popupListUrl");
    final int _cursorIndexOfPublicationName = CursorUtil.getColumnIndex(cursor, "publicationName");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndex(cursor, "date");
    final int _cursorIndexOfName = CursorUtil.getColumnIndex(cursor, "name");
    final int _cursorIndexOfPageCount = CursorUtil.getColumnIndex(cursor, "pageCount");
    final int _cursorIndexOfSections = CursorUtil.getColumnIndex(cursor, "sections");
    final int _cursorIndexOfPublicationId = CursorUtil.getColumnIndex(cursor, "publicationId");
    final int _cursorIndexOfZipUrl = CursorUtil.getColumnIndex(cursor, "zipUrl");
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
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
    final TemplateEdition _item;
    // The entity starts from its no-argument constructor. Any column missing from the cursor
    // leaves whatever default that constructor set, rather than null or zero.
    _item = new TemplateEdition();
    // Each block runs only when its column is present. For text columns, isNull is checked first
    // so a SQL NULL becomes a Java null.
    if (_cursorIndexOfFlow != -1) {
      final String _tmpFlow;
      if (cursor.isNull(_cursorIndexOfFlow)) {
        _tmpFlow = null;
      } else {
        _tmpFlow = cursor.getString(_cursorIndexOfFlow);
      }
      _item.setFlow(_tmpFlow);
    }
    if (_cursorIndexOfImage != -1) {
      final String _tmpImage;
      if (cursor.isNull(_cursorIndexOfImage)) {
        _tmpImage = null;
      } else {
        _tmpImage = cursor.getString(_cursorIndexOfImage);
      }
      _item.setImage(_tmpImage);
    }
    // Reads an integer and treats any non-zero value as true. For example, a stored 1, or even 2,
    // gives true, and 0 gives false.
    if (_cursorIndexOfIsLive != -1) {
      final boolean _tmpIsLive;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfIsLive);
      _tmpIsLive = _tmp != 0;
      _item.setLive(_tmpIsLive);
    }
    if (_cursorIndexOfDateMode != -1) {
      final String _tmpDateMode;
      if (cursor.isNull(_cursorIndexOfDateMode)) {
        _tmpDateMode = null;
      } else {
        _tmpDateMode = cursor.getString(_cursorIndexOfDateMode);
      }
      _item.setDateMode(_tmpDateMode);
    }
    if (_cursorIndexOfArticleMode != -1) {
      final String _tmpArticleMode;
      if (cursor.isNull(_cursorIndexOfArticleMode)) {
        _tmpArticleMode = null;
      } else {
        _tmpArticleMode = cursor.getString(_cursorIndexOfArticleMode);
      }
      _item.setArticleMode(_tmpArticleMode);
    }
    // Primitive numeric columns are read directly without an isNull check, because their setters
    // take primitives.
    if (_cursorIndexOfLastProcessed != -1) {
      final long _tmpLastProcessed;
      _tmpLastProcessed = cursor.getLong(_cursorIndexOfLastProcessed);
      _item.setLastProcessed(_tmpLastProcessed);
    }
    if (_cursorIndexOfSilentPushSent != -1) {
      final boolean _tmpSilentPushSent;
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfSilentPushSent);
      _tmpSilentPushSent = _tmp_1 != 0;
      _item.setSilentPushSent(_tmpSilentPushSent);
    }
    if (_cursorIndexOfApplicationGuid != -1) {
      final String _tmpApplicationGuid;
      if (cursor.isNull(_cursorIndexOfApplicationGuid)) {
        _tmpApplicationGuid = null;
      } else {
        _tmpApplicationGuid = cursor.getString(_cursorIndexOfApplicationGuid);
      }
      _item.setApplicationGuid(_tmpApplicationGuid);
    }
    if (_cursorIndexOfFinishedProcessing != -1) {
      final boolean _tmpFinishedProcessing;
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfFinishedProcessing);
      _tmpFinishedProcessing = _tmp_2 != 0;
      _item.setFinishedProcessing(_tmpFinishedProcessing);
    }
    if (_cursorIndexOfCache != -1) {
      final String _tmpCache;
      if (cursor.isNull(_cursorIndexOfCache)) {
        _tmpCache = null;
      } else {
        _tmpCache = cursor.getString(_cursorIndexOfCache);
      }
      _item.setCache(_tmpCache);
    }
    if (_cursorIndexOfEpochPubDate != -1) {
      final long _tmpEpochPubDate;
      _tmpEpochPubDate = cursor.getLong(_cursorIndexOfEpochPubDate);
      _item.setEpochPubDate(_tmpEpochPubDate);
    }
    // The stored string, possibly null, is passed to Converters.fromStringToEditionRules, so the
    // converter decides what a NULL column becomes.
    if (_cursorIndexOfEditionRules != -1) {
      final String _tmp_3;
      if (cursor.isNull(_cursorIndexOfEditionRules)) {
        _tmp_3 = null;
      } else {
        _tmp_3 = cursor.getString(_cursorIndexOfEditionRules);
      }
      _item.setEditionRules(Converters.fromStringToEditionRules(_tmp_3));
    }
    // Reads the `mPageBrowserSections` column and rebuilds the sections through
    // Converters.fromStringToTemplateEditionSparseArray. This is the counterpart of the serialiser
    // used in the bind methods.
    if (_cursorIndexOfMPageBrowserSections != -1) {
      final String _tmp_4;
      if (cursor.isNull(_cursorIndexOfMPageBrowserSections)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = cursor.getString(_cursorIndexOfMPageBrowserSections);
      }
      _item.setPageBrowserSections(Converters.fromStringToTemplateEditionSparseArray(_tmp_4));
    }
    if (_cursorIndexOfLastModifiedString != -1) {
      final String _tmpLastModifiedString;
      if (cursor.isNull(_cursorIndexOfLastModifiedString)) {
        _tmpLastModifiedString = null;
      } else {
        _tmpLastModifiedString = cursor.getString(_cursorIndexOfLastModifiedString);
      }
      _item.setLastModifiedString(_tmpLastModifiedString);
    }
    if (_cursorIndexOfPopupListFileName != -1) {
      final String _tmpPopupListFileName;
      if (cursor.isNull(_cursorIndexOfPopupListFileName)) {
        _tmpPopupListFileName = null;
      } else {
        _tmpPopupListFileName = cursor.getString(_cursorIndexOfPopupListFileName);
      }
      _item.setPopupListFileName(_tmpPopupListFileName);
    }
    if (_cursorIndexOfPopupListUrl != -1) {
      final String _tmpPopupListUrl;
      if (cursor.isNull(_cursorIndexOfPopupListUrl)) {
        _tmpPopupListUrl = null;
      } else {
        _tmpPopupListUrl = cursor.getString(_cursorIndexOfPopupListUrl);
      }
      _item.setPopupListUrl(_tmpPopupListUrl);
    }
    if (_cursorIndexOfPublicationName != -1) {
      final String _tmpPublicationName;
      if (cursor.isNull(_cursorIndexOfPublicationName)) {
        _tmpPublicationName = null;
      } else {
        _tmpPublicationName = cursor.getString(_cursorIndexOfPublicationName);
      }
      _item.setPublicationName(_tmpPublicationName);
    }
    if (_cursorIndexOfDate != -1) {
      final String _tmpDate;
      if (cursor.isNull(_cursorIndexOfDate)) {
        _tmpDate = null;
      } else {
        _tmpDate = cursor.getString(_cursorIndexOfDate);
      }
      _item.setDate(_tmpDate);
    }
    if (_cursorIndexOfName != -1) {
      final String _tmpName;
      if (cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = cursor.getString(_cursorIndexOfName);
      }
      _item.setName(_tmpName);
    }
    // pageCount is read with getInt, matching the bindLong used when writing.
    if (_cursorIndexOfPageCount != -1) {
      final int _tmpPageCount;
      _tmpPageCount = cursor.getInt(_cursorIndexOfPageCount);
      _item.setPageCount(_tmpPageCount);
    }
    // Rebuilds sections through Converters.fromReaderSectionListToString, the read-side partner of
    // the call used when binding parameter 21.
    if (_cursorIndexOfSections != -1) {
      final String _tmp_5;
      if (cursor.isNull(_cursorIndexOfSections)) {
        _tmp_5 = null;
      } else {
        _tmp_5 = cursor.getString(_cursorIndexOfSections);
      }
      _item.setSections(Converters.fromReaderSectionListToString(_tmp_5));
    }
    if (_cursorIndexOfPublicationId != -1) {
      final String _tmpPublicationId;
      if (cursor.isNull(_cursorIndexOfPublicationId)) {
        _tmpPublicationId = null;
      } else {
        _tmpPublicationId = cursor.getString(_cursorIndexOfPublicationId);
      }
      _item.setPublicationId(_tmpPublicationId);
    }
    if (_cursorIndexOfZipUrl != -1) {
      final String _tmpZipUrl;
      if (cursor.isNull(_cursorIndexOfZipUrl)) {
        _tmpZipUrl = null;
      } else {
        _tmpZipUrl = cursor.getString(_cursorIndexOfZipUrl);
      }
      _item.setZipUrl(_tmpZipUrl);
    }
    // The id is copied back so the returned entity can be passed straight to delete(), replace()
    // or upsert(), which all match on id.
    if (_cursorIndexOfId != -1) {
      final String _tmpId;
      if (cursor.isNull(_cursorIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = cursor.getString(_cursorIndexOfId);
      }
      _item.setId(_tmpId);
    }
    if (_cursorIndexOfDisplayName != -1) {
      final String _tmpDisplayName;
      if (cursor.isNull(_cursorIndexOfDisplayName)) {
        _tmpDisplayName = null;
      } else {
        _tmpDisplayName = cursor.getString(_cursorIndexOfDisplayName);
      }
      _item.setDisplayName(_tmpDisplayName);
    }
    if (_cursorIndexOfContentDir != -1) {
      final String _tmpContentDir;
      if (cursor.isNull(_cursorIndexOfContentDir)) {
        _tmpContentDir = null;
      } else {
        _tmpContentDir = cursor.getString(_cursorIndexOfContentDir);
      }
      _item.setContentDir(_tmpContentDir);
    }
    if (_cursorIndexOfContentType != -1) {
      final String _tmpContentType;
      if (cursor.isNull(_cursorIndexOfContentType)) {
        _tmpContentType = null;
      } else {
        _tmpContentType = cursor.getString(_cursorIndexOfContentType);
      }
      _item.setContentType(_tmpContentType);
    }
    if (_cursorIndexOfFileName != -1) {
      final String _tmpFileName;
      if (cursor.isNull(_cursorIndexOfFileName)) {
        _tmpFileName = null;
      } else {
        _tmpFileName = cursor.getString(_cursorIndexOfFileName);
      }
      _item.setFileName(_tmpFileName);
    }
    if (_cursorIndexOfIsBookmarked != -1) {
      final boolean _tmpIsBookmarked;
      final int _tmp_6;
      _tmp_6 = cursor.getInt(_cursorIndexOfIsBookmarked);
      _tmpIsBookmarked = _tmp_6 != 0;
      _item.setIsBookmarked(_tmpIsBookmarked);
    }
    if (_cursorIndexOfIsDownloaded != -1) {
      final boolean _tmpIsDownloaded;
      final int _tmp_7;
      _tmp_7 = cursor.getInt(_cursorIndexOfIsDownloaded);
      _tmpIsDownloaded = _tmp_7 != 0;
      _item.setIsDownloaded(_tmpIsDownloaded);
    }
    if (_cursorIndexOfPageType != -1) {
      final String _tmpPageType;
      if (cursor.isNull(_cursorIndexOfPageType)) {
        _tmpPageType = null;
      } else {
        _tmpPageType = cursor.getString(_cursorIndexOfPageType);
      }
      _item.setPageType(_tmpPageType);
    }
    if (_cursorIndexOfUrl != -1) {
      final String _tmpUrl;
      if (cursor.isNull(_cursorIndexOfUrl)) {
        _tmpUrl = null;
      } else {
        _tmpUrl = cursor.getString(_cursorIndexOfUrl);
      }
      _item.setUrl(_tmpUrl);
    }
    if (_cursorIndexOfKey != -1) {
      final String _tmpKey;
      if (cursor.isNull(_cursorIndexOfKey)) {
        _tmpKey = null;
      } else {
        _tmpKey = cursor.getString(_cursorIndexOfKey);
      }
      _item.setKey(_tmpKey);
    }
    if (_cursorIndexOfIsFromZip != -1) {
      final boolean _tmpIsFromZip;
      final int _tmp_8;
      _tmp_8 = cursor.getInt(_cursorIndexOfIsFromZip);
      _tmpIsFromZip = _tmp_8 != 0;
      _item.setIsFromZip(_tmpIsFromZip);
    }
    if (_cursorIndexOfIsEncrypted != -1) {
      final boolean _tmpIsEncrypted;
      final int _tmp_9;
      _tmp_9 = cursor.getInt(_cursorIndexOfIsEncrypted);
      _tmpIsEncrypted = _tmp_9 != 0;
      _item.setIsEncrypted(_tmpIsEncrypted);
    }
    // lastModified is the 36th and last mapped column.
    if (_cursorIndexOfLastModified != -1) {
      final long _tmpLastModified;
      _tmpLastModified = cursor.getLong(_cursorIndexOfLastModified);
      _item.setLastModified(_tmpLastModified);
    }
    // The cursor is left on the same row, so looping callers advance it themselves.
    return _item;
  }

  /**
   * Deletes one entity by id inside its own transaction. A missing row is not an error, and the
   * affected-row count from handle() is discarded.
   */
  @Override
  public void delete(final TemplateEdition item) {
    // Room throws here if the call comes from inside a suspending transaction on another thread,
    // which could otherwise deadlock on the connection.
    __db.assertNotSuspendingTransaction();
    // begin, mark successful, then end in finally. If handle() throws, endTransaction runs without
    // the success mark and the work is rolled back.
    __db.beginTransaction();
    try {
      __deletionAdapterOfTemplateEdition.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, whether the delete succeeded or threw, so the connection is
      // never left holding an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * Deletes every listed entity by id in a single transaction. If one delete throws, the earlier
   * deletes in the list are rolled back too.
   */
  @Override
  public void delete(@NonNull final List<TemplateEdition> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTemplateEdition.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs an arbitrary caller query outside any transaction and reads column 0 of the first row as
   * an Integer. The result is true only when that value is present and non-zero; an empty result
   * or NULL gives false.
   */
  @Override
  public boolean delete(@NonNull final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final Integer _result;
      // With no rows, moveToFirst returns false and the result stays null, which the return line
      // turns into false.
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      // Unboxes only after the null check. For example, a first row holding 3 returns true, and
      // one holding 0 or NULL returns false.
      return _result != null && _result != 0;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Runs the caller's query and maps only the first row through the cursor converter. Any further
   * rows are ignored, and an empty result returns null.
   */
  @Override
  @Nullable
  TemplateEdition get(@NonNull final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final TemplateEdition _result;
      // moveToFirst both positions the cursor for the converter and reports whether any row
      // exists.
      if (_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comSollarioReaderSdkComponentObjectContentTemplateTemplateEdition(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Maps every row of the caller's query in cursor order. An empty result returns an empty list,
   * never null.
   */
  @Override
  @NonNull
  List<TemplateEdition> getList(@NonNull final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // The list is presized from the row count so adding rows does not trigger resizing.
      final List<TemplateEdition> _result = new ArrayList<TemplateEdition>(_cursor.getCount());
      // moveToNext starts before the first row, so the first call lands on row 0 and the loop
      // stops after the last row.
      while (_cursor.moveToNext()) {
        final TemplateEdition _item;
        _item = __entityCursorConverter_comSollarioReaderSdkComponentObjectContentTemplateTemplateEdition(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns LiveData holding the first row of the query, or null. It is recomputed whenever one of
   * the listed tables changes.
   */
  @Override
  @NonNull
  LiveData<TemplateEdition> getLive(@NonNull final SupportSQLiteQuery query) {
    // Any write to these seven tables invalidates the LiveData and re-runs the query. The false
    // flag means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"ReaderEdition","ReaderPage",
        "PopupPage","TemplatePage","TemplateEdition","TemplateSection","TemplatePullout"}, false,
        new Callable<TemplateEdition>() {
          @Override
          @Nullable
          public TemplateEdition call() throws Exception {
            // Runs on Room's query executor each time the tracker reports a change while the
            // LiveData is observed. It opens and closes a fresh cursor every run.
            final Cursor _cursor = DBUtil.query(__db, query, false, null);
            try {
              final TemplateEdition _result;
              if (_cursor.moveToFirst()) {
                _result = __entityCursorConverter_comSollarioReaderSdkComponentObjectContentTemplateTemplateEdition(_cursor);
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
   * List form of getLive. It emits every mapped row, or an empty list, after each relevant table
   * change.
   */
  @Override
  @NonNull
  LiveData<List<TemplateEdition>> getLiveList(@NonNull final SupportSQLiteQuery query) {
    // Watches six tables: the same set as getLive except `TemplatePullout`. Writes to that table
    // alone do not trigger a refresh of this list.
    return __db.getInvalidationTracker().createLiveData(new String[] {"ReaderEdition","ReaderPage",
        "PopupPage","TemplatePage","TemplateEdition","TemplateSection"}, false, new Callable<List<TemplateEdition>>() {
      @Override
      @NonNull
      public List<TemplateEdition> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          final List<TemplateEdition> _result = new ArrayList<TemplateEdition>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TemplateEdition _item;
            _item = __entityCursorConverter_comSollarioReaderSdkComponentObjectContentTemplateTemplateEdition(_cursor);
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
   * Looks up the popupListUrl of an edition by its id. Returns null when no row matches or when
   * the stored value is NULL.
   */
  @Override
  @Nullable
  public String getPopupListUrlForEditionGuid(@Nullable final String editionGuid) {
    // Reads from the `ReaderEdition` table, not `TemplateEdition`, so the answer depends on rows
    // the reader edition DAO writes.
    final String _sql = "SELECT popupListUrl FROM ReaderEdition WHERE id=?";
    // Takes a pooled statement with one argument slot. It must be released once the cursor is done
    // so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null guid binds NULL. Since `id=NULL` is never true in SQL, a null argument always yields
    // a null result.
    if (editionGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, editionGuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Only the first matching row is read. If several rows share the id, the others are ignored.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor closes, which returns the statement to the shared pool. It must
      // not be used after this.
      _statement.release();
    }
  }

  /**
   * Same lookup as getPopupListUrlForEditionGuid, but returns the `publicationId` column of
   * `ReaderEdition`, with the same null results for a missing row, a NULL value or a null guid.
   */
  @Override
  @Nullable
  public String getPubGuidForEditionGuid(@Nullable final String editionGuid) {
    final String _sql = "SELECT publicationId FROM ReaderEdition WHERE id=?";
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
      final String _result;
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts one entity inside a transaction and returns its new row id. It returns -1 when OR
   * IGNORE skipped the row because of a conflict.
   */
  @Override
  public long insert(final TemplateEdition item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is captured before the commit is marked, so it is returned only if the
      // transaction is about to commit.
      final long _result = __insertionAdapterOfTemplateEdition.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts a list in one transaction and returns one row id per item, in list order, with -1 for
   * each item skipped by a conflict.
   */
  @Override
  @NonNull
  public long[] insert(@NonNull final List<TemplateEdition> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long[] _result = __insertionAdapterOfTemplateEdition.insertAndReturnIdsArray(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the same first-row, first-column integer check as delete(SupportSQLiteQuery). The
   * caller's query decides what the number means, and an empty or NULL result gives false.
   */
  @Override
  public boolean isBookmarkedQuery(@Nullable final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result != null && _result != 0;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Rewrites the stored row that has the entity's id. If no row has that id, nothing is written;
   * it does not fall back to an insert the way upsert does.
   */
  @Override
  public void replace(final TemplateEdition item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() returns the number of rows updated, and that count is discarded here.
      __updateAdapterOfTemplateEdition.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each listed entity by id in one transaction, so a failure on one item rolls back all
   * of them.
   */
  @Override
  public void replace(@NonNull final List<TemplateEdition> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTemplateEdition.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-item upsert defers to the superclass's upsert implementation and wraps it in one
   * transaction, so any statements it issues commit or roll back together.
   */
  @Override
  public void upsert(final TemplateEdition item) {
    __db.beginTransaction();
    try {
      // Nested transactions are allowed, so if the superclass calls other transactional methods
      // here, they join this outer transaction.
      super.upsert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List upsert uses the insert-then-update adapter for each item inside one transaction. Items
   * that are new are inserted, and those whose insert conflicts are updated by id.
   */
  @Override
  public void upsert(@NonNull final List<TemplateEdition> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A failure other than the uniqueness conflict the adapter handles propagates from here and
      // rolls back the whole list.
      __upsertionAdapterOfTemplateEdition.upsert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
