/*
 * Stores TemplatePage objects in the SQLite table `TemplatePage` through Room, mapping 55 columns
 * to getters when writing and to setters when reading. The constructor builds four statement
 * adapters on the one RoomDatabase: an insert that ignores conflicts, a delete and an update
 * matched on `id`, and an upsert that pairs a plain insert with a plain update. Each write method
 * wraps its adapter call, or the parent class's own logic, in begin/setTransactionSuccessful/end,
 * so a thrown exception rolls the work back. Each read method runs a query, walks the Cursor,
 * rebuilds one TemplatePage per row, and in a finally block closes the Cursor and releases any
 * pooled statement.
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

import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.object.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete TemplatePageDao that the Room database hands out. Query methods are implemented here in
 * full. Methods whose logic lives in the parent are overridden only to add a transaction around
 * the call to super. Because those parent methods are invoked on this instance, any DAO method
 * they call in turn dispatches back to the overrides in this class.
 */
public final class TemplatePageDao_Impl extends TemplatePageDao {
  /**
   * The database that every adapter, query and transaction in this class uses. Passing the same
   * object to each adapter means statements compiled by the adapters and the transactions begun in
   * the DAO methods belong to one connection context, so an adapter call made between
   * beginTransaction and endTransaction commits or rolls back with the rest of that method's work.
   */
  private final RoomDatabase __db;

  /**
   * Adapter for the INSERT OR IGNORE statement. It is used by both insert overloads and by nothing
   * else in this class. It holds the SQL text and a bind routine; the compiled statement is
   * obtained and re-bound for each entity, so one adapter serves any number of inserts.
   */
  private final EntityInsertionAdapter<TemplatePage> __insertionAdapterOfTemplatePage;

  /**
   * Adapter for the DELETE statement that matches on `id`. It is shared by the single-item and
   * list overloads of delete; the list form simply runs the same bound statement once per item.
   */
  private final EntityDeletionOrUpdateAdapter<TemplatePage> __deletionAdapterOfTemplatePage;

  /**
   * Adapter for the UPDATE OR REPLACE statement keyed on `id`. It backs both replace overloads, so
   * replace never inserts a missing row; it only rewrites a row that already has the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<TemplatePage> __updateAdapterOfTemplatePage;

  /**
   * Combines a plain INSERT with a plain UPDATE for upsert semantics. Only upsert(List) uses it;
   * upsert(TemplatePage) instead runs the parent class's upsert inside a transaction, so the two
   * overloads may behave differently.
   */
  private final EntityUpsertionAdapter<TemplatePage> __upsertionAdapterOfTemplatePage;

  /**
   * Builds the four adapters eagerly. Each adapter constructor only stores the database reference,
   * so no SQL is compiled or run here; a schema mismatch therefore surfaces the first time a DAO
   * method uses the adapter, not at construction.
   */
  public TemplatePageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // With the IGNORE conflict clause, a row whose primary or unique key already exists is skipped
    // silently instead of raising an error, so inserting a page that is already stored leaves the
    // stored row exactly as it was.
    this.__insertionAdapterOfTemplatePage = new EntityInsertionAdapter<TemplatePage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The 55 column names must stay in the same order as bind indices 1 to 55 in bind below;
        // moving or adding a column means editing this text, the bind method of every adapter and
        // every cursor reader together, or values silently land in the wrong column.
        return "INSERT OR IGNORE INTO `TemplatePage` (`level`,`section`,`articles`,`mAdverts`,`isFullPage`,`platformId`,`originalTemplateName`,`templateName`,`sectionColour`,`orderBy`,`isSectionPage`,`mPuzzles`,`mHyperlinks`,`appendToUrl`,`external`,`interactive`,`disableDoubleTap`,`disableLoadInAdvance`,`pullout`,`isPage0`,`advertType`,`customUniqueId`,`author`,`customArticleId`,`loadedSafely`,`mediaObjects`,`mediaObjectsFileName`,`mediaObjectsUrl`,`pageFileName`,`preview`,`suggestDoublePageMode`,`thumbnailFileName`,`thumbnailUrl`,`thumbsPageId`,`viewId`,`editionGuid`,`name`,`pageCount`,`pageNum`,`parentPage`,`uniqueId`,`iosPid`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the placeholders for one entity. Nullable text fields become SQL NULL when null,
      // booleans become 1 or 0, and list and enum fields are turned into one text value by static
      // Converters methods before binding.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePage entity) {
        // Each nullable text field is tested before binding; the null branch is what stores SQL
        // NULL, and the same pattern repeats for every String column down to `key`.
        if (entity.getLevel() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLevel());
        }
        if (entity.getSection() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSection());
        }
        // The article stubs list is flattened to one string by Converters; if that call returns
        // null, SQL NULL is stored, and reading the row later passes that null straight to the
        // reverse converter.
        final String _tmp = Converters.fromTemplateArticleStubsListToString(entity.getArticles());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        // The adverts list is stored in the column named `mAdverts`, not `adverts`; the readers
        // look it up under the same `mAdverts` name, so renaming one side alone would leave the
        // field unset on read.
        final String _tmp_1 = Converters.fromTemplateAdvertListToString(entity.getAdverts());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        // Booleans are stored as integers: true gives 1 and false gives 0. Readers treat any
        // nonzero value as true, so 1 reads back as true and 0 as false.
        final int _tmp_2 = entity.isFullPage() ? 1 : 0;
        statement.bindLong(5, _tmp_2);
        // platformId is bound as a long with no null branch, unlike the text fields; the readers
        // take it back with getInt into an int, so the round trip holds for values within the int
        // range.
        statement.bindLong(6, entity.getPlatformId());
        if (entity.getOriginalTemplateName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getOriginalTemplateName());
        }
        if (entity.getTemplateName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTemplateName());
        }
        if (entity.getSectionColour() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSectionColour());
        }
        // orderBy is written as a long and read back with getInt, the same pattern as platformId.
        statement.bindLong(10, entity.getOrderBy());
        // isSectionPage is converted to text by Converters from an enum-typed getter despite its
        // is-prefix; the readers pass the stored text to fromStringToSectionEnum to rebuild it,
        // and a null conversion result stores SQL NULL.
        final String _tmp_3 = Converters.fromSectionEnumToString(entity.getIsSectionPage());
        if (_tmp_3 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_3);
        }
        // Puzzles are flattened by Converters and stored in the column `mPuzzles`; the readers use
        // the same column name with fromStringToTemplatePuzzleList.
        final String _tmp_4 = Converters.fromTemplatePuzzleListToString(entity.getPuzzles());
        if (_tmp_4 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_4);
        }
        // Hyperlinks, a list read back as List<String>, go through the generic fromListToString
        // and are stored under `mHyperlinks`.
        final String _tmp_5 = Converters.fromListToString(entity.getHyperlinks());
        if (_tmp_5 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_5);
        }
        if (entity.getAppendToUrl() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getAppendToUrl());
        }
        // The six flags external, interactive, disableDoubleTap, disableLoadInAdvance, pullout and
        // isPage0 fill positions 15 to 20 in that order, each as 1 or 0.
        final int _tmp_6 = entity.isExternal() ? 1 : 0;
        statement.bindLong(15, _tmp_6);
        final int _tmp_7 = entity.isInteractive() ? 1 : 0;
        statement.bindLong(16, _tmp_7);
        final int _tmp_8 = entity.isDisableDoubleTap() ? 1 : 0;
        statement.bindLong(17, _tmp_8);
        final int _tmp_9 = entity.isDisableLoadInAdvance() ? 1 : 0;
        statement.bindLong(18, _tmp_9);
        final int _tmp_10 = entity.isPullout() ? 1 : 0;
        statement.bindLong(19, _tmp_10);
        final int _tmp_11 = entity.isPage0() ? 1 : 0;
        statement.bindLong(20, _tmp_11);
        if (entity.getAdvertType() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getAdvertType());
        }
        if (entity.getCustomUniqueId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getCustomUniqueId());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getAuthor());
        }
        if (entity.getCustomArticleId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getCustomArticleId());
        }
        // loadedSafely fills position 25, between customArticleId and mediaObjects, matching its
        // place in the column list.
        final int _tmp_12 = entity.isLoadedSafely() ? 1 : 0;
        statement.bindLong(25, _tmp_12);
        // The media object list is converted to text, while the related mediaObjectsFileName and
        // mediaObjectsUrl that follow are plain strings bound as they are.
        final String _tmp_13 = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp_13 == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, _tmp_13);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getPageFileName());
        }
        // preview and suggestDoublePageMode fill positions 30 and 31 as 1 or 0.
        final int _tmp_14 = entity.isPreview() ? 1 : 0;
        statement.bindLong(30, _tmp_14);
        final int _tmp_15 = entity.isSuggestDoublePageMode() ? 1 : 0;
        statement.bindLong(31, _tmp_15);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getName());
        }
        // pageCount, pageNum and parentPage are bound as longs with no null branch; pageNum is
        // also the sort key of every ordered query in this class.
        statement.bindLong(38, entity.getPageCount());
        statement.bindLong(39, entity.getPageNum());
        statement.bindLong(40, entity.getParentPage());
        // The value of getPubGuid is written to the column named `uniqueId` at position 41, and
        // readers fill setPubGuid from that same column, so any query filtering on `uniqueId` is
        // matching this value.
        if (entity.getPubGuid() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(42);
        } else {
          statement.bindString(42, entity.getIosPid());
        }
        // id fills position 43. It is also the column the delete and update statements match with
        // `=`, so a page stored here with a null id can never be found by them, because `id` =
        // NULL is never true in SQL.
        if (entity.getId() == null) {
          statement.bindNull(43);
        } else {
          statement.bindString(43, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(45);
        } else {
          statement.bindString(45, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(46);
        } else {
          statement.bindString(46, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(47);
        } else {
          statement.bindString(47, entity.getFileName());
        }
        // isBookmarked is stored as 1 or 0; the bookmark queries below test `isBookmarked`== 1,
        // which matches exactly the value written for true.
        final int _tmp_16 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(48, _tmp_16);
        final int _tmp_17 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(49, _tmp_17);
        if (entity.getPageType() == null) {
          statement.bindNull(50);
        } else {
          statement.bindString(50, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(51);
        } else {
          statement.bindString(51, entity.getUrl());
        }
        // key, like the other text fields, is stored as it is when non-null.
        if (entity.getKey() == null) {
          statement.bindNull(52);
        } else {
          statement.bindString(52, entity.getKey());
        }
        // isFromZip and isEncrypted fill positions 53 and 54 as 1 or 0.
        final int _tmp_18 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(53, _tmp_18);
        final int _tmp_19 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(54, _tmp_19);
        // lastModified is bound as a 64-bit long at the final position 55 and read back with
        // getLong, so the full value survives the round trip.
        statement.bindLong(55, entity.getLastModified());
      }
    };
    // Only the id is bound for the delete, so every other field of the passed entity is ignored;
    // deleting a stale or partly filled copy still removes the stored row that has the same id.
    this.__deletionAdapterOfTemplatePage = new EntityDeletionOrUpdateAdapter<TemplatePage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The one placeholder is the id; there is no conflict clause because a delete cannot clash
        // with a key.
        return "DELETE FROM `TemplatePage` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePage entity) {
        // A null id binds NULL, and `id` = NULL matches no row, so such a delete removes nothing
        // and raises no error.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
    // Update adapter used by replace. Its statement matches on the entity's current id and
    // rewrites every column, including id itself.
    this.__updateAdapterOfTemplatePage = new EntityDeletionOrUpdateAdapter<TemplatePage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means that if the new values clash with another row on a unique constraint,
        // SQLite deletes the clashing row and applies the update rather than failing; when no row
        // has the given id, nothing is written at all.
        return "UPDATE OR REPLACE `TemplatePage` SET `level` = ?,`section` = ?,`articles` = ?,`mAdverts` = ?,`isFullPage` = ?,`platformId` = ?,`originalTemplateName` = ?,`templateName` = ?,`sectionColour` = ?,`orderBy` = ?,`isSectionPage` = ?,`mPuzzles` = ?,`mHyperlinks` = ?,`appendToUrl` = ?,`external` = ?,`interactive` = ?,`disableDoubleTap` = ?,`disableLoadInAdvance` = ?,`pullout` = ?,`isPage0` = ?,`advertType` = ?,`customUniqueId` = ?,`author` = ?,`customArticleId` = ?,`loadedSafely` = ?,`mediaObjects` = ?,`mediaObjectsFileName` = ?,`mediaObjectsUrl` = ?,`pageFileName` = ?,`preview` = ?,`suggestDoublePageMode` = ?,`thumbnailFileName` = ?,`thumbnailUrl` = ?,`thumbsPageId` = ?,`viewId` = ?,`editionGuid` = ?,`name` = ?,`pageCount` = ?,`pageNum` = ?,`parentPage` = ?,`uniqueId` = ?,`iosPid` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
      }

      // Binds the same 55 values in the same order as the insert, then the id once more at
      // position 56 for the WHERE clause, for 56 placeholders in total.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePage entity) {
        if (entity.getLevel() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLevel());
        }
        if (entity.getSection() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSection());
        }
        final String _tmp = Converters.fromTemplateArticleStubsListToString(entity.getArticles());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final String _tmp_1 = Converters.fromTemplateAdvertListToString(entity.getAdverts());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        final int _tmp_2 = entity.isFullPage() ? 1 : 0;
        statement.bindLong(5, _tmp_2);
        statement.bindLong(6, entity.getPlatformId());
        if (entity.getOriginalTemplateName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getOriginalTemplateName());
        }
        if (entity.getTemplateName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTemplateName());
        }
        if (entity.getSectionColour() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSectionColour());
        }
        statement.bindLong(10, entity.getOrderBy());
        final String _tmp_3 = Converters.fromSectionEnumToString(entity.getIsSectionPage());
        if (_tmp_3 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_3);
        }
        final String _tmp_4 = Converters.fromTemplatePuzzleListToString(entity.getPuzzles());
        if (_tmp_4 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_4);
        }
        final String _tmp_5 = Converters.fromListToString(entity.getHyperlinks());
        if (_tmp_5 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_5);
        }
        if (entity.getAppendToUrl() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getAppendToUrl());
        }
        final int _tmp_6 = entity.isExternal() ? 1 : 0;
        statement.bindLong(15, _tmp_6);
        final int _tmp_7 = entity.isInteractive() ? 1 : 0;
        statement.bindLong(16, _tmp_7);
        final int _tmp_8 = entity.isDisableDoubleTap() ? 1 : 0;
        statement.bindLong(17, _tmp_8);
        final int _tmp_9 = entity.isDisableLoadInAdvance() ? 1 : 0;
        statement.bindLong(18, _tmp_9);
        final int _tmp_10 = entity.isPullout() ? 1 : 0;
        statement.bindLong(19, _tmp_10);
        final int _tmp_11 = entity.isPage0() ? 1 : 0;
        statement.bindLong(20, _tmp_11);
        if (entity.getAdvertType() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getAdvertType());
        }
        if (entity.getCustomUniqueId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getCustomUniqueId());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getAuthor());
        }
        if (entity.getCustomArticleId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getCustomArticleId());
        }
        final int _tmp_12 = entity.isLoadedSafely() ? 1 : 0;
        statement.bindLong(25, _tmp_12);
        final String _tmp_13 = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp_13 == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, _tmp_13);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getPageFileName());
        }
        final int _tmp_14 = entity.isPreview() ? 1 : 0;
        statement.bindLong(30, _tmp_14);
        final int _tmp_15 = entity.isSuggestDoublePageMode() ? 1 : 0;
        statement.bindLong(31, _tmp_15);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getName());
        }
        statement.bindLong(38, entity.getPageCount());
        statement.bindLong(39, entity.getPageNum());
        statement.bindLong(40, entity.getParentPage());
        if (entity.getPubGuid() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(42);
        } else {
          statement.bindString(42, entity.getIosPid());
        }
        // The id is also written into the SET list; since it is the same value bound at 56 for the
        // WHERE clause, the row keeps its key.
        if (entity.getId() == null) {
          statement.bindNull(43);
        } else {
          statement.bindString(43, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(45);
        } else {
          statement.bindString(45, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(46);
        } else {
          statement.bindString(46, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(47);
        } else {
          statement.bindString(47, entity.getFileName());
        }
        final int _tmp_16 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(48, _tmp_16);
        final int _tmp_17 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(49, _tmp_17);
        if (entity.getPageType() == null) {
          statement.bindNull(50);
        } else {
          statement.bindString(50, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(51);
        } else {
          statement.bindString(51, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(52);
        } else {
          statement.bindString(52, entity.getKey());
        }
        final int _tmp_18 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(53, _tmp_18);
        final int _tmp_19 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(54, _tmp_19);
        statement.bindLong(55, entity.getLastModified());
        // Position 56 fills the WHERE `id` = ? placeholder by reading getId a second time; a null
        // id here means the update matches no row and changes nothing.
        if (entity.getId() == null) {
          statement.bindNull(56);
        } else {
          statement.bindString(56, entity.getId());
        }
      }
    };
    // The upsert adapter holds an insert and an update. For each entity Room's upsert tries the
    // insert first and, when that throws a constraint error caused by a unique or primary-key
    // conflict, runs the update for that entity instead; any other constraint error propagates.
    this.__upsertionAdapterOfTemplatePage = new EntityUpsertionAdapter<TemplatePage>(new EntityInsertionAdapter<TemplatePage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Unlike the insert adapter above, there is no conflict clause: the conflict must raise an
        // error so the upsert logic can see it and switch to the update. With OR IGNORE here, an
        // existing row would never be updated.
        return "INSERT INTO `TemplatePage` (`level`,`section`,`articles`,`mAdverts`,`isFullPage`,`platformId`,`originalTemplateName`,`templateName`,`sectionColour`,`orderBy`,`isSectionPage`,`mPuzzles`,`mHyperlinks`,`appendToUrl`,`external`,`interactive`,`disableDoubleTap`,`disableLoadInAdvance`,`pullout`,`isPage0`,`advertType`,`customUniqueId`,`author`,`customArticleId`,`loadedSafely`,`mediaObjects`,`mediaObjectsFileName`,`mediaObjectsUrl`,`pageFileName`,`preview`,`suggestDoublePageMode`,`thumbnailFileName`,`thumbnailUrl`,`thumbsPageId`,`viewId`,`editionGuid`,`name`,`pageCount`,`pageNum`,`parentPage`,`uniqueId`,`iosPid`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Same 55-position bind order as the other insert; both copies must be kept in step with the
      // column list, because the upsert runs whichever copy it reaches.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePage entity) {
        if (entity.getLevel() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLevel());
        }
        if (entity.getSection() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSection());
        }
        final String _tmp = Converters.fromTemplateArticleStubsListToString(entity.getArticles());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final String _tmp_1 = Converters.fromTemplateAdvertListToString(entity.getAdverts());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        final int _tmp_2 = entity.isFullPage() ? 1 : 0;
        statement.bindLong(5, _tmp_2);
        statement.bindLong(6, entity.getPlatformId());
        if (entity.getOriginalTemplateName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getOriginalTemplateName());
        }
        if (entity.getTemplateName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTemplateName());
        }
        if (entity.getSectionColour() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSectionColour());
        }
        statement.bindLong(10, entity.getOrderBy());
        final String _tmp_3 = Converters.fromSectionEnumToString(entity.getIsSectionPage());
        if (_tmp_3 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_3);
        }
        final String _tmp_4 = Converters.fromTemplatePuzzleListToString(entity.getPuzzles());
        if (_tmp_4 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_4);
        }
        final String _tmp_5 = Converters.fromListToString(entity.getHyperlinks());
        if (_tmp_5 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_5);
        }
        if (entity.getAppendToUrl() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getAppendToUrl());
        }
        final int _tmp_6 = entity.isExternal() ? 1 : 0;
        statement.bindLong(15, _tmp_6);
        final int _tmp_7 = entity.isInteractive() ? 1 : 0;
        statement.bindLong(16, _tmp_7);
        final int _tmp_8 = entity.isDisableDoubleTap() ? 1 : 0;
        statement.bindLong(17, _tmp_8);
        final int _tmp_9 = entity.isDisableLoadInAdvance() ? 1 : 0;
        statement.bindLong(18, _tmp_9);
        final int _tmp_10 = entity.isPullout() ? 1 : 0;
        statement.bindLong(19, _tmp_10);
        final int _tmp_11 = entity.isPage0() ? 1 : 0;
        statement.bindLong(20, _tmp_11);
        if (entity.getAdvertType() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getAdvertType());
        }
        if (entity.getCustomUniqueId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getCustomUniqueId());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getAuthor());
        }
        if (entity.getCustomArticleId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getCustomArticleId());
        }
        final int _tmp_12 = entity.isLoadedSafely() ? 1 : 0;
        statement.bindLong(25, _tmp_12);
        final String _tmp_13 = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp_13 == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, _tmp_13);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getPageFileName());
        }
        final int _tmp_14 = entity.isPreview() ? 1 : 0;
        statement.bindLong(30, _tmp_14);
        final int _tmp_15 = entity.isSuggestDoublePageMode() ? 1 : 0;
        statement.bindLong(31, _tmp_15);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getName());
        }
        statement.bindLong(38, entity.getPageCount());
        statement.bindLong(39, entity.getPageNum());
        statement.bindLong(40, entity.getParentPage());
        if (entity.getPubGuid() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(42);
        } else {
          statement.bindString(42, entity.getIosPid());
        }
        // id at position 43 is the key whose conflict makes the upsert fall back to the update
        // below.
        if (entity.getId() == null) {
          statement.bindNull(43);
        } else {
          statement.bindString(43, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(45);
        } else {
          statement.bindString(45, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(46);
        } else {
          statement.bindString(46, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(47);
        } else {
          statement.bindString(47, entity.getFileName());
        }
        final int _tmp_16 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(48, _tmp_16);
        final int _tmp_17 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(49, _tmp_17);
        if (entity.getPageType() == null) {
          statement.bindNull(50);
        } else {
          statement.bindString(50, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(51);
        } else {
          statement.bindString(51, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(52);
        } else {
          statement.bindString(52, entity.getKey());
        }
        final int _tmp_18 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(53, _tmp_18);
        final int _tmp_19 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(54, _tmp_19);
        statement.bindLong(55, entity.getLastModified());
      }
    }, new EntityDeletionOrUpdateAdapter<TemplatePage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Plain UPDATE with no OR REPLACE: if the new values clash with a different row on another
        // unique column, the statement throws instead of deleting that row, which differs from
        // replace.
        return "UPDATE `TemplatePage` SET `level` = ?,`section` = ?,`articles` = ?,`mAdverts` = ?,`isFullPage` = ?,`platformId` = ?,`originalTemplateName` = ?,`templateName` = ?,`sectionColour` = ?,`orderBy` = ?,`isSectionPage` = ?,`mPuzzles` = ?,`mHyperlinks` = ?,`appendToUrl` = ?,`external` = ?,`interactive` = ?,`disableDoubleTap` = ?,`disableLoadInAdvance` = ?,`pullout` = ?,`isPage0` = ?,`advertType` = ?,`customUniqueId` = ?,`author` = ?,`customArticleId` = ?,`loadedSafely` = ?,`mediaObjects` = ?,`mediaObjectsFileName` = ?,`mediaObjectsUrl` = ?,`pageFileName` = ?,`preview` = ?,`suggestDoublePageMode` = ?,`thumbnailFileName` = ?,`thumbnailUrl` = ?,`thumbsPageId` = ?,`viewId` = ?,`editionGuid` = ?,`name` = ?,`pageCount` = ?,`pageNum` = ?,`parentPage` = ?,`uniqueId` = ?,`iosPid` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
      }

      // Binds 56 values like the replace adapter: the 55 column values in column order, followed
      // by the id for the WHERE clause.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePage entity) {
        if (entity.getLevel() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLevel());
        }
        if (entity.getSection() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSection());
        }
        final String _tmp = Converters.fromTemplateArticleStubsListToString(entity.getArticles());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final String _tmp_1 = Converters.fromTemplateAdvertListToString(entity.getAdverts());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        final int _tmp_2 = entity.isFullPage() ? 1 : 0;
        statement.bindLong(5, _tmp_2);
        statement.bindLong(6, entity.getPlatformId());
        if (entity.getOriginalTemplateName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getOriginalTemplateName());
        }
        if (entity.getTemplateName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTemplateName());
        }
        if (entity.getSectionColour() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSectionColour());
        }
        statement.bindLong(10, entity.getOrderBy());
        final String _tmp_3 = Converters.fromSectionEnumToString(entity.getIsSectionPage());
        if (_tmp_3 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_3);
        }
        final String _tmp_4 = Converters.fromTemplatePuzzleListToString(entity.getPuzzles());
        if (_tmp_4 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_4);
        }
        final String _tmp_5 = Converters.fromListToString(entity.getHyperlinks());
        if (_tmp_5 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_5);
        }
        if (entity.getAppendToUrl() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getAppendToUrl());
        }
        final int _tmp_6 = entity.isExternal() ? 1 : 0;
        statement.bindLong(15, _tmp_6);
        final int _tmp_7 = entity.isInteractive() ? 1 : 0;
        statement.bindLong(16, _tmp_7);
        final int _tmp_8 = entity.isDisableDoubleTap() ? 1 : 0;
        statement.bindLong(17, _tmp_8);
        final int _tmp_9 = entity.isDisableLoadInAdvance() ? 1 : 0;
        statement.bindLong(18, _tmp_9);
        final int _tmp_10 = entity.isPullout() ? 1 : 0;
        statement.bindLong(19, _tmp_10);
        final int _tmp_11 = entity.isPage0() ? 1 : 0;
        statement.bindLong(20, _tmp_11);
        if (entity.getAdvertType() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getAdvertType());
        }
        if (entity.getCustomUniqueId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getCustomUniqueId());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getAuthor());
        }
        if (entity.getCustomArticleId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getCustomArticleId());
        }
        final int _tmp_12 = entity.isLoadedSafely() ? 1 : 0;
        statement.bindLong(25, _tmp_12);
        final String _tmp_13 = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp_13 == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, _tmp_13);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getPageFileName());
        }
        final int _tmp_14 = entity.isPreview() ? 1 : 0;
        statement.bindLong(30, _tmp_14);
        final int _tmp_15 = entity.isSuggestDoublePageMode() ? 1 : 0;
        statement.bindLong(31, _tmp_15);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getName());
        }
        statement.bindLong(38, entity.getPageCount());
        statement.bindLong(39, entity.getPageNum());
        statement.bindLong(40, entity.getParentPage());
        if (entity.getPubGuid() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(42);
        } else {
          statement.bindString(42, entity.getIosPid());
        }
        if (entity.getId() == null) {
          statement.bindNull(43);
        } else {
          statement.bindString(43, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(45);
        } else {
          statement.bindString(45, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(46);
        } else {
          statement.bindString(46, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(47);
        } else {
          statement.bindString(47, entity.getFileName());
        }
        final int _tmp_16 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(48, _tmp_16);
        final int _tmp_17 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(49, _tmp_17);
        if (entity.getPageType() == null) {
          statement.bindNull(50);
        } else {
          statement.bindString(50, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(51);
        } else {
          statement.bindString(51, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(52);
        } else {
          statement.bindString(52, entity.getKey());
        }
        final int _tmp_18 = entity.isFromZip() ? 1 : 0;
        statement.bindLong(53, _tmp_18);
        final int _tmp_19 = entity.isEncrypted() ? 1 : 0;
        statement.bindLong(54, _tmp_19);
        statement.bindLong(55, entity.getLastModified());
        // Position 56 is the WHERE id; it must equal the id that caused the insert conflict for
        // the update to reach that row.
        if (entity.getId() == null) {
          statement.bindNull(56);
        } else {
          statement.bindString(56, entity.getId());
        }
      }
    });
  }

  /**
   * Room reads this list to learn which converter instances must be supplied to the database
   * builder; it is empty because every Converters call in this class is a static method, so no
   * instance is needed.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Deletes the row whose id matches the item, inside its own transaction. handle returns the
   * number of removed rows, but this method discards it, so a caller cannot tell whether anything
   * was deleted.
   */
  @Override
  public void delete(final TemplatePage item) {
    // Throws IllegalStateException when a suspending coroutine transaction is open on the database
    // but this call is not running inside it, instead of letting the blocking call wait on that
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTemplatePage.handle(item);
      // Marked successful only after handle returns; if handle throws, this line is skipped and
      // endTransaction in the finally block rolls the delete back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each item's row by id in one transaction, so if any statement throws, the deletes
   * already run for earlier items are rolled back as well. An empty list runs no statement.
   */
  @Override
  public void delete(final List<TemplatePage> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTemplatePage.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs whatever query the caller built and reports the first column of the first result row as a
   * boolean; a result with no rows gives false. No transaction is opened here.
   */
  @Override
  public boolean delete(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The false argument asks DBUtil not to copy the cursor into memory, and null passes no
    // cancellation signal, so the returned cursor reads rows directly until it is closed below.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        // Column 0 is read as an int: 0 gives false and any other value gives true, so for example
        // a count of 3 in that column yields true.
        final int _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      // The cursor is closed even when reading throws; no statement is released here because the
      // caller owns the SupportSQLiteQuery.
      _cursor.close();
    }
  }

  /**
   * Runs the parent's deletePages inside one transaction, so all of its statements commit together
   * or, if any throws, roll back together.
   */
  @Override
  public void deletePages(final String editionGuid, final String pageType, final String pageId,
      final int pageNum) {
    __db.beginTransaction();
    try {
      // The qualified super call runs the parent's implementation on this instance; any DAO method
      // that implementation calls dispatches to the overrides in this class and runs inside the
      // transaction begun above.
      TemplatePageDao_Impl.super.deletePages(editionGuid, pageType, pageId, pageNum);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the first row of the caller's query as a TemplatePage, or null when there are no rows;
   * further rows are ignored. The query may select any subset of columns because
   * __readTemplatePage skips absent ones.
   */
  @Override
  TemplatePage get(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final TemplatePage _result;
      if (_cursor.moveToFirst()) {
        // Mapping goes through the tolerant reader, so for a query that selects only some columns
        // the other fields keep the values set by the TemplatePage constructor.
        _result = __readTemplatePage(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns every bookmarked page across all editions, ordered by pageNum ascending; with no
   * bookmarks it returns an empty list.
   */
  @Override
  public List<TemplatePage> getAllBookmarks() {
    // `isBookmarked`== 1 matches exactly the value the writers store for true. ORDER BY pageNum
    // makes the list ascend by page number; pages that share a pageNum come back in no defined
    // order.
    final String _sql = "SELECT * FROM TemplatePage WHERE `isBookmarked`== 1 ORDER BY pageNum";
    // The SQL has no placeholders, hence an argument count of 0. The acquired RoomSQLiteQuery
    // comes from a shared pool and must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if SELECT * does not return one of these names, so a table
      // lacking any expected column fails the whole call rather than returning partly filled
      // pages.
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSection = CursorUtil.getColumnIndexOrThrow(_cursor, "section");
      final int _cursorIndexOfArticles = CursorUtil.getColumnIndexOrThrow(_cursor, "articles");
      // The adverts field is read from `mAdverts`, the same name the writers use.
      final int _cursorIndexOfAdverts = CursorUtil.getColumnIndexOrThrow(_cursor, "mAdverts");
      final int _cursorIndexOfIsFullPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullPage");
      final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
      final int _cursorIndexOfOriginalTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalTemplateName");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfSectionColour = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionColour");
      final int _cursorIndexOfOrderBy = CursorUtil.getColumnIndexOrThrow(_cursor, "orderBy");
      final int _cursorIndexOfIsSectionPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isSectionPage");
      final int _cursorIndexOfPuzzles = CursorUtil.getColumnIndexOrThrow(_cursor, "mPuzzles");
      final int _cursorIndexOfHyperlinks = CursorUtil.getColumnIndexOrThrow(_cursor, "mHyperlinks");
      final int _cursorIndexOfAppendToUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "appendToUrl");
      final int _cursorIndexOfExternal = CursorUtil.getColumnIndexOrThrow(_cursor, "external");
      final int _cursorIndexOfInteractive = CursorUtil.getColumnIndexOrThrow(_cursor, "interactive");
      final int _cursorIndexOfDisableDoubleTap = CursorUtil.getColumnIndexOrThrow(_cursor, "disableDoubleTap");
      final int _cursorIndexOfDisableLoadInAdvance = CursorUtil.getColumnIndexOrThrow(_cursor, "disableLoadInAdvance");
      final int _cursorIndexOfPullout = CursorUtil.getColumnIndexOrThrow(_cursor, "pullout");
      final int _cursorIndexOfIsPage0 = CursorUtil.getColumnIndexOrThrow(_cursor, "isPage0");
      final int _cursorIndexOfAdvertType = CursorUtil.getColumnIndexOrThrow(_cursor, "advertType");
      final int _cursorIndexOfCustomUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "customUniqueId");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCustomArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "customArticleId");
      final int _cursorIndexOfLoadedSafely = CursorUtil.getColumnIndexOrThrow(_cursor, "loadedSafely");
      final int _cursorIndexOfMediaObjects = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjects");
      final int _cursorIndexOfMediaObjectsFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsFileName");
      final int _cursorIndexOfMediaObjectsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsUrl");
      final int _cursorIndexOfPageFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFileName");
      final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
      final int _cursorIndexOfSuggestDoublePageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestDoublePageMode");
      final int _cursorIndexOfThumbnailFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFileName");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final int _cursorIndexOfThumbsPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbsPageId");
      final int _cursorIndexOfViewId = CursorUtil.getColumnIndexOrThrow(_cursor, "viewId");
      final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "editionGuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount");
      final int _cursorIndexOfPageNum = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNum");
      final int _cursorIndexOfParentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "parentPage");
      // The `uniqueId` column index is kept under the PubGuid name because that column feeds
      // setPubGuid.
      final int _cursorIndexOfPubGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfIosPid = CursorUtil.getColumnIndexOrThrow(_cursor, "iosPid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfContentDir = CursorUtil.getColumnIndexOrThrow(_cursor, "contentDir");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmarked");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfPageType = CursorUtil.getColumnIndexOrThrow(_cursor, "pageType");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromZip");
      final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      // The capacity is the cursor's row count, so the list does not grow while filling; an empty
      // result gives an empty list, never null.
      final List<TemplatePage> _result = new ArrayList<TemplatePage>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row 0 and the
      // loop ends after the last row.
      while (_cursor.moveToNext()) {
        final TemplatePage _item;
        // Each row gets a fresh TemplatePage filled through setters; every one of the 55 columns
        // is set, so no field depends on the constructor's defaults here.
        _item = new TemplatePage();
        final String _tmpLevel;
        // isNull is checked first so a SQL NULL is mapped to Java null explicitly; the same test
        // guards every text column in this loop.
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        }
        _item.setLevel(_tmpLevel);
        final String _tmpSection;
        if (_cursor.isNull(_cursorIndexOfSection)) {
          _tmpSection = null;
        } else {
          _tmpSection = _cursor.getString(_cursorIndexOfSection);
        }
        _item.setSection(_tmpSection);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfArticles)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfArticles);
        }
        // The stored text is passed to the reverse converter even when it is null, so Converters
        // decides what a NULL column turns into, for example null or an empty list.
        _item.setArticles(Converters.fromStringToTemplateArticleStubsList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAdverts)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAdverts);
        }
        _item.setAdverts(Converters.fromStringToTemplateAdvertList(_tmp_1));
        final boolean _tmpIsFullPage;
        final int _tmp_2;
        // Boolean columns have no null test: the int value is compared with 0, so 1 reads as true
        // and 0 as false.
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFullPage);
        _tmpIsFullPage = _tmp_2 != 0;
        _item.setFullPage(_tmpIsFullPage);
        final int _tmpPlatformId;
        // Integer columns are read with getInt and no null test; the writers always bind a value
        // for them, so a NULL would appear only in rows written some other way.
        _tmpPlatformId = _cursor.getInt(_cursorIndexOfPlatformId);
        _item.setPlatformId(_tmpPlatformId);
        final String _tmpOriginalTemplateName;
        if (_cursor.isNull(_cursorIndexOfOriginalTemplateName)) {
          _tmpOriginalTemplateName = null;
        } else {
          _tmpOriginalTemplateName = _cursor.getString(_cursorIndexOfOriginalTemplateName);
        }
        _item.setOriginalTemplateName(_tmpOriginalTemplateName);
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        _item.setTemplateName(_tmpTemplateName);
        final String _tmpSectionColour;
        if (_cursor.isNull(_cursorIndexOfSectionColour)) {
          _tmpSectionColour = null;
        } else {
          _tmpSectionColour = _cursor.getString(_cursorIndexOfSectionColour);
        }
        _item.setSectionColour(_tmpSectionColour);
        final int _tmpOrderBy;
        _tmpOrderBy = _cursor.getInt(_cursorIndexOfOrderBy);
        _item.setOrderBy(_tmpOrderBy);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsSectionPage)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfIsSectionPage);
        }
        // The stored text is turned back into the section enum by Converters; the reverse of the
        // fromSectionEnumToString call in the writers.
        _item.setIsSectionPage(Converters.fromStringToSectionEnum(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPuzzles)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfPuzzles);
        }
        _item.setPuzzles(Converters.fromStringToTemplatePuzzleList(_tmp_4));
        final List<String> _tmpHyperlinks;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfHyperlinks)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfHyperlinks);
        }
        // Hyperlinks are rebuilt as List<String> by the generic reverse converter, matching
        // fromListToString on write.
        _tmpHyperlinks = Converters.fromStringToList(_tmp_5);
        _item.setHyperlinks(_tmpHyperlinks);
        final String _tmpAppendToUrl;
        if (_cursor.isNull(_cursorIndexOfAppendToUrl)) {
          _tmpAppendToUrl = null;
        } else {
          _tmpAppendToUrl = _cursor.getString(_cursorIndexOfAppendToUrl);
        }
        _item.setAppendToUrl(_tmpAppendToUrl);
        final boolean _tmpExternal;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfExternal);
        _tmpExternal = _tmp_6 != 0;
        _item.setExternal(_tmpExternal);
        final boolean _tmpInteractive;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfInteractive);
        _tmpInteractive = _tmp_7 != 0;
        _item.setInteractive(_tmpInteractive);
        final boolean _tmpDisableDoubleTap;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfDisableDoubleTap);
        _tmpDisableDoubleTap = _tmp_8 != 0;
        _item.setDisableDoubleTap(_tmpDisableDoubleTap);
        final boolean _tmpDisableLoadInAdvance;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfDisableLoadInAdvance);
        _tmpDisableLoadInAdvance = _tmp_9 != 0;
        _item.setDisableLoadInAdvance(_tmpDisableLoadInAdvance);
        final boolean _tmpPullout;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfPullout);
        _tmpPullout = _tmp_10 != 0;
        _item.setPullout(_tmpPullout);
        final boolean _tmpIsPage0;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfIsPage0);
        _tmpIsPage0 = _tmp_11 != 0;
        _item.setPage0(_tmpIsPage0);
        final String _tmpAdvertType;
        if (_cursor.isNull(_cursorIndexOfAdvertType)) {
          _tmpAdvertType = null;
        } else {
          _tmpAdvertType = _cursor.getString(_cursorIndexOfAdvertType);
        }
        _item.setAdvertType(_tmpAdvertType);
        final String _tmpCustomUniqueId;
        if (_cursor.isNull(_cursorIndexOfCustomUniqueId)) {
          _tmpCustomUniqueId = null;
        } else {
          _tmpCustomUniqueId = _cursor.getString(_cursorIndexOfCustomUniqueId);
        }
        _item.setCustomUniqueId(_tmpCustomUniqueId);
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        _item.setAuthor(_tmpAuthor);
        final String _tmpCustomArticleId;
        if (_cursor.isNull(_cursorIndexOfCustomArticleId)) {
          _tmpCustomArticleId = null;
        } else {
          _tmpCustomArticleId = _cursor.getString(_cursorIndexOfCustomArticleId);
        }
        _item.setCustomArticleId(_tmpCustomArticleId);
        final boolean _tmpLoadedSafely;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfLoadedSafely);
        _tmpLoadedSafely = _tmp_12 != 0;
        _item.setLoadedSafely(_tmpLoadedSafely);
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfMediaObjects)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfMediaObjects);
        }
        _item.setMediaObjects(Converters.fromStringToMediaObjectList(_tmp_13));
        final String _tmpMediaObjectsFileName;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsFileName)) {
          _tmpMediaObjectsFileName = null;
        } else {
          _tmpMediaObjectsFileName = _cursor.getString(_cursorIndexOfMediaObjectsFileName);
        }
        _item.setMediaObjectsFileName(_tmpMediaObjectsFileName);
        final String _tmpMediaObjectsUrl;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsUrl)) {
          _tmpMediaObjectsUrl = null;
        } else {
          _tmpMediaObjectsUrl = _cursor.getString(_cursorIndexOfMediaObjectsUrl);
        }
        _item.setMediaObjectsUrl(_tmpMediaObjectsUrl);
        final String _tmpPageFileName;
        if (_cursor.isNull(_cursorIndexOfPageFileName)) {
          _tmpPageFileName = null;
        } else {
          _tmpPageFileName = _cursor.getString(_cursorIndexOfPageFileName);
        }
        _item.setPageFileName(_tmpPageFileName);
        final boolean _tmpPreview;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfPreview);
        _tmpPreview = _tmp_14 != 0;
        _item.setPreview(_tmpPreview);
        final boolean _tmpSuggestDoublePageMode;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfSuggestDoublePageMode);
        _tmpSuggestDoublePageMode = _tmp_15 != 0;
        _item.setSuggestDoublePageMode(_tmpSuggestDoublePageMode);
        final String _tmpThumbnailFileName;
        if (_cursor.isNull(_cursorIndexOfThumbnailFileName)) {
          _tmpThumbnailFileName = null;
        } else {
          _tmpThumbnailFileName = _cursor.getString(_cursorIndexOfThumbnailFileName);
        }
        _item.setThumbnailFileName(_tmpThumbnailFileName);
        final String _tmpThumbnailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
          _tmpThumbnailUrl = null;
        } else {
          _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        }
        _item.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpThumbsPageId;
        if (_cursor.isNull(_cursorIndexOfThumbsPageId)) {
          _tmpThumbsPageId = null;
        } else {
          _tmpThumbsPageId = _cursor.getString(_cursorIndexOfThumbsPageId);
        }
        _item.setThumbsPageId(_tmpThumbsPageId);
        final String _tmpViewId;
        if (_cursor.isNull(_cursorIndexOfViewId)) {
          _tmpViewId = null;
        } else {
          _tmpViewId = _cursor.getString(_cursorIndexOfViewId);
        }
        _item.setViewId(_tmpViewId);
        final String _tmpEditionGuid;
        if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
          _tmpEditionGuid = null;
        } else {
          _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
        }
        _item.setEditionGuid(_tmpEditionGuid);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpPageCount;
        _tmpPageCount = _cursor.getInt(_cursorIndexOfPageCount);
        _item.setPageCount(_tmpPageCount);
        final int _tmpPageNum;
        _tmpPageNum = _cursor.getInt(_cursorIndexOfPageNum);
        _item.setPageNum(_tmpPageNum);
        final int _tmpParentPage;
        _tmpParentPage = _cursor.getInt(_cursorIndexOfParentPage);
        _item.setParentPage(_tmpParentPage);
        final String _tmpPubGuid;
        if (_cursor.isNull(_cursorIndexOfPubGuid)) {
          _tmpPubGuid = null;
        } else {
          _tmpPubGuid = _cursor.getString(_cursorIndexOfPubGuid);
        }
        // Sets PubGuid from the `uniqueId` column, mirroring the writers that store getPubGuid
        // there.
        _item.setPubGuid(_tmpPubGuid);
        final String _tmpIosPid;
        if (_cursor.isNull(_cursorIndexOfIosPid)) {
          _tmpIosPid = null;
        } else {
          _tmpIosPid = _cursor.getString(_cursorIndexOfIosPid);
        }
        _item.setIosPid(_tmpIosPid);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        // id is restored like any other text column; the returned page can then be passed to
        // delete or replace, which match on this value.
        _item.setId(_tmpId);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpContentDir;
        if (_cursor.isNull(_cursorIndexOfContentDir)) {
          _tmpContentDir = null;
        } else {
          _tmpContentDir = _cursor.getString(_cursorIndexOfContentDir);
        }
        _item.setContentDir(_tmpContentDir);
        final String _tmpContentType;
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        }
        _item.setContentType(_tmpContentType);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        final boolean _tmpIsBookmarked;
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsBookmarked);
        _tmpIsBookmarked = _tmp_16 != 0;
        _item.setIsBookmarked(_tmpIsBookmarked);
        final boolean _tmpIsDownloaded;
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_17 != 0;
        _item.setIsDownloaded(_tmpIsDownloaded);
        final String _tmpPageType;
        if (_cursor.isNull(_cursorIndexOfPageType)) {
          _tmpPageType = null;
        } else {
          _tmpPageType = _cursor.getString(_cursorIndexOfPageType);
        }
        _item.setPageType(_tmpPageType);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _item.setKey(_tmpKey);
        final boolean _tmpIsFromZip;
        final int _tmp_18;
        _tmp_18 = _cursor.getInt(_cursorIndexOfIsFromZip);
        _tmpIsFromZip = _tmp_18 != 0;
        _item.setIsFromZip(_tmpIsFromZip);
        final boolean _tmpIsEncrypted;
        final int _tmp_19;
        _tmp_19 = _cursor.getInt(_cursorIndexOfIsEncrypted);
        _tmpIsEncrypted = _tmp_19 != 0;
        _item.setIsEncrypted(_tmpIsEncrypted);
        final long _tmpLastModified;
        // lastModified is read with getLong to keep the full 64-bit value written by bindLong.
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _item.setLastModified(_tmpLastModified);
        _result.add(_item);
      }
      // Returned in cursor order, which the ORDER BY clause fixes to ascending pageNum.
      return _result;
    } finally {
      // The cursor is closed first and the pooled statement released next; both run even when
      // mapping a row throws, so neither leaks.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the bookmarked pages of one edition ordered by pageNum; it differs from
   * getAllBookmarks only in the added editionGuid filter.
   */
  @Override
  public List<TemplatePage> getBookmarksForEdition(final String _editionGuid) {
    // Both conditions must hold, so a page in the edition that is not bookmarked, or a bookmark in
    // another edition, is left out.
    final String _sql = "SELECT * FROM TemplatePage WHERE `editionGuid`=? AND `isBookmarked`== 1 ORDER BY pageNum";
    // One placeholder, for the edition guid, hence an argument count of 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null guid binds SQL NULL, and `editionGuid`=NULL is never true, so a null argument always
    // yields an empty list rather than the bookmarks that have no edition.
    if (_editionGuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _editionGuid);
    }
    // The suspending-transaction check runs after binding and before the query, so a rejected call
    // still leaves the acquired statement unreleased only until the pool reclaims it.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSection = CursorUtil.getColumnIndexOrThrow(_cursor, "section");
      final int _cursorIndexOfArticles = CursorUtil.getColumnIndexOrThrow(_cursor, "articles");
      final int _cursorIndexOfAdverts = CursorUtil.getColumnIndexOrThrow(_cursor, "mAdverts");
      final int _cursorIndexOfIsFullPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullPage");
      final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
      final int _cursorIndexOfOriginalTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalTemplateName");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfSectionColour = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionColour");
      final int _cursorIndexOfOrderBy = CursorUtil.getColumnIndexOrThrow(_cursor, "orderBy");
      final int _cursorIndexOfIsSectionPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isSectionPage");
      final int _cursorIndexOfPuzzles = CursorUtil.getColumnIndexOrThrow(_cursor, "mPuzzles");
      final int _cursorIndexOfHyperlinks = CursorUtil.getColumnIndexOrThrow(_cursor, "mHyperlinks");
      final int _cursorIndexOfAppendToUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "appendToUrl");
      final int _cursorIndexOfExternal = CursorUtil.getColumnIndexOrThrow(_cursor, "external");
      final int _cursorIndexOfInteractive = CursorUtil.getColumnIndexOrThrow(_cursor, "interactive");
      final int _cursorIndexOfDisableDoubleTap = CursorUtil.getColumnIndexOrThrow(_cursor, "disableDoubleTap");
      final int _cursorIndexOfDisableLoadInAdvance = CursorUtil.getColumnIndexOrThrow(_cursor, "disableLoadInAdvance");
      final int _cursorIndexOfPullout = CursorUtil.getColumnIndexOrThrow(_cursor, "pullout");
      final int _cursorIndexOfIsPage0 = CursorUtil.getColumnIndexOrThrow(_cursor, "isPage0");
      final int _cursorIndexOfAdvertType = CursorUtil.getColumnIndexOrThrow(_cursor, "advertType");
      final int _cursorIndexOfCustomUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "customUniqueId");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCustomArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "customArticleId");
      final int _cursorIndexOfLoadedSafely = CursorUtil.getColumnIndexOrThrow(_cursor, "loadedSafely");
      final int _cursorIndexOfMediaObjects = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjects");
      final int _cursorIndexOfMediaObjectsFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsFileName");
      final int _cursorIndexOfMediaObjectsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsUrl");
      final int _cursorIndexOfPageFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFileName");
      final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
      final int _cursorIndexOfSuggestDoublePageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestDoublePageMode");
      final int _cursorIndexOfThumbnailFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFileName");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final int _cursorIndexOfThumbsPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbsPageId");
      final int _cursorIndexOfViewId = CursorUtil.getColumnIndexOrThrow(_cursor, "viewId");
      final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "editionGuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount");
      final int _cursorIndexOfPageNum = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNum");
      final int _cursorIndexOfParentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "parentPage");
      // Column `uniqueId` again feeds the PubGuid field, as in the other fixed readers.
      final int _cursorIndexOfPubGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfIosPid = CursorUtil.getColumnIndexOrThrow(_cursor, "iosPid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfContentDir = CursorUtil.getColumnIndexOrThrow(_cursor, "contentDir");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmarked");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfPageType = CursorUtil.getColumnIndexOrThrow(_cursor, "pageType");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromZip");
      final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      // Sized to the row count; for an edition with no bookmarks this is an empty list.
      final List<TemplatePage> _result = new ArrayList<TemplatePage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TemplatePage _item;
        _item = new TemplatePage();
        final String _tmpLevel;
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        }
        _item.setLevel(_tmpLevel);
        final String _tmpSection;
        if (_cursor.isNull(_cursorIndexOfSection)) {
          _tmpSection = null;
        } else {
          _tmpSection = _cursor.getString(_cursorIndexOfSection);
        }
        _item.setSection(_tmpSection);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfArticles)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfArticles);
        }
        // Each converted field is set straight from its converter's result without a null test of
        // its own.
        _item.setArticles(Converters.fromStringToTemplateArticleStubsList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAdverts)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAdverts);
        }
        _item.setAdverts(Converters.fromStringToTemplateAdvertList(_tmp_1));
        final boolean _tmpIsFullPage;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFullPage);
        _tmpIsFullPage = _tmp_2 != 0;
        _item.setFullPage(_tmpIsFullPage);
        final int _tmpPlatformId;
        _tmpPlatformId = _cursor.getInt(_cursorIndexOfPlatformId);
        _item.setPlatformId(_tmpPlatformId);
        final String _tmpOriginalTemplateName;
        if (_cursor.isNull(_cursorIndexOfOriginalTemplateName)) {
          _tmpOriginalTemplateName = null;
        } else {
          _tmpOriginalTemplateName = _cursor.getString(_cursorIndexOfOriginalTemplateName);
        }
        _item.setOriginalTemplateName(_tmpOriginalTemplateName);
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        _item.setTemplateName(_tmpTemplateName);
        final String _tmpSectionColour;
        if (_cursor.isNull(_cursorIndexOfSectionColour)) {
          _tmpSectionColour = null;
        } else {
          _tmpSectionColour = _cursor.getString(_cursorIndexOfSectionColour);
        }
        _item.setSectionColour(_tmpSectionColour);
        final int _tmpOrderBy;
        _tmpOrderBy = _cursor.getInt(_cursorIndexOfOrderBy);
        _item.setOrderBy(_tmpOrderBy);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsSectionPage)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfIsSectionPage);
        }
        _item.setIsSectionPage(Converters.fromStringToSectionEnum(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPuzzles)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfPuzzles);
        }
        _item.setPuzzles(Converters.fromStringToTemplatePuzzleList(_tmp_4));
        final List<String> _tmpHyperlinks;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfHyperlinks)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfHyperlinks);
        }
        _tmpHyperlinks = Converters.fromStringToList(_tmp_5);
        _item.setHyperlinks(_tmpHyperlinks);
        final String _tmpAppendToUrl;
        if (_cursor.isNull(_cursorIndexOfAppendToUrl)) {
          _tmpAppendToUrl = null;
        } else {
          _tmpAppendToUrl = _cursor.getString(_cursorIndexOfAppendToUrl);
        }
        _item.setAppendToUrl(_tmpAppendToUrl);
        final boolean _tmpExternal;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfExternal);
        _tmpExternal = _tmp_6 != 0;
        _item.setExternal(_tmpExternal);
        final boolean _tmpInteractive;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfInteractive);
        _tmpInteractive = _tmp_7 != 0;
        _item.setInteractive(_tmpInteractive);
        final boolean _tmpDisableDoubleTap;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfDisableDoubleTap);
        _tmpDisableDoubleTap = _tmp_8 != 0;
        _item.setDisableDoubleTap(_tmpDisableDoubleTap);
        final boolean _tmpDisableLoadInAdvance;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfDisableLoadInAdvance);
        _tmpDisableLoadInAdvance = _tmp_9 != 0;
        _item.setDisableLoadInAdvance(_tmpDisableLoadInAdvance);
        final boolean _tmpPullout;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfPullout);
        _tmpPullout = _tmp_10 != 0;
        _item.setPullout(_tmpPullout);
        final boolean _tmpIsPage0;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfIsPage0);
        _tmpIsPage0 = _tmp_11 != 0;
        _item.setPage0(_tmpIsPage0);
        final String _tmpAdvertType;
        if (_cursor.isNull(_cursorIndexOfAdvertType)) {
          _tmpAdvertType = null;
        } else {
          _tmpAdvertType = _cursor.getString(_cursorIndexOfAdvertType);
        }
        _item.setAdvertType(_tmpAdvertType);
        final String _tmpCustomUniqueId;
        if (_cursor.isNull(_cursorIndexOfCustomUniqueId)) {
          _tmpCustomUniqueId = null;
        } else {
          _tmpCustomUniqueId = _cursor.getString(_cursorIndexOfCustomUniqueId);
        }
        _item.setCustomUniqueId(_tmpCustomUniqueId);
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        _item.setAuthor(_tmpAuthor);
        final String _tmpCustomArticleId;
        if (_cursor.isNull(_cursorIndexOfCustomArticleId)) {
          _tmpCustomArticleId = null;
        } else {
          _tmpCustomArticleId = _cursor.getString(_cursorIndexOfCustomArticleId);
        }
        _item.setCustomArticleId(_tmpCustomArticleId);
        final boolean _tmpLoadedSafely;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfLoadedSafely);
        _tmpLoadedSafely = _tmp_12 != 0;
        _item.setLoadedSafely(_tmpLoadedSafely);
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfMediaObjects)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfMediaObjects);
        }
        _item.setMediaObjects(Converters.fromStringToMediaObjectList(_tmp_13));
        final String _tmpMediaObjectsFileName;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsFileName)) {
          _tmpMediaObjectsFileName = null;
        } else {
          _tmpMediaObjectsFileName = _cursor.getString(_cursorIndexOfMediaObjectsFileName);
        }
        _item.setMediaObjectsFileName(_tmpMediaObjectsFileName);
        final String _tmpMediaObjectsUrl;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsUrl)) {
          _tmpMediaObjectsUrl = null;
        } else {
          _tmpMediaObjectsUrl = _cursor.getString(_cursorIndexOfMediaObjectsUrl);
        }
        _item.setMediaObjectsUrl(_tmpMediaObjectsUrl);
        final String _tmpPageFileName;
        if (_cursor.isNull(_cursorIndexOfPageFileName)) {
          _tmpPageFileName = null;
        } else {
          _tmpPageFileName = _cursor.getString(_cursorIndexOfPageFileName);
        }
        _item.setPageFileName(_tmpPageFileName);
        final boolean _tmpPreview;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfPreview);
        _tmpPreview = _tmp_14 != 0;
        _item.setPreview(_tmpPreview);
        final boolean _tmpSuggestDoublePageMode;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfSuggestDoublePageMode);
        _tmpSuggestDoublePageMode = _tmp_15 != 0;
        _item.setSuggestDoublePageMode(_tmpSuggestDoublePageMode);
        final String _tmpThumbnailFileName;
        if (_cursor.isNull(_cursorIndexOfThumbnailFileName)) {
          _tmpThumbnailFileName = null;
        } else {
          _tmpThumbnailFileName = _cursor.getString(_cursorIndexOfThumbnailFileName);
        }
        _item.setThumbnailFileName(_tmpThumbnailFileName);
        final String _tmpThumbnailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
          _tmpThumbnailUrl = null;
        } else {
          _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        }
        _item.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpThumbsPageId;
        if (_cursor.isNull(_cursorIndexOfThumbsPageId)) {
          _tmpThumbsPageId = null;
        } else {
          _tmpThumbsPageId = _cursor.getString(_cursorIndexOfThumbsPageId);
        }
        _item.setThumbsPageId(_tmpThumbsPageId);
        final String _tmpViewId;
        if (_cursor.isNull(_cursorIndexOfViewId)) {
          _tmpViewId = null;
        } else {
          _tmpViewId = _cursor.getString(_cursorIndexOfViewId);
        }
        _item.setViewId(_tmpViewId);
        final String _tmpEditionGuid;
        if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
          _tmpEditionGuid = null;
        } else {
          _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
        }
        _item.setEditionGuid(_tmpEditionGuid);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpPageCount;
        _tmpPageCount = _cursor.getInt(_cursorIndexOfPageCount);
        _item.setPageCount(_tmpPageCount);
        final int _tmpPageNum;
        _tmpPageNum = _cursor.getInt(_cursorIndexOfPageNum);
        _item.setPageNum(_tmpPageNum);
        final int _tmpParentPage;
        _tmpParentPage = _cursor.getInt(_cursorIndexOfParentPage);
        _item.setParentPage(_tmpParentPage);
        final String _tmpPubGuid;
        if (_cursor.isNull(_cursorIndexOfPubGuid)) {
          _tmpPubGuid = null;
        } else {
          _tmpPubGuid = _cursor.getString(_cursorIndexOfPubGuid);
        }
        // PubGuid is filled from the `uniqueId` column.
        _item.setPubGuid(_tmpPubGuid);
        final String _tmpIosPid;
        if (_cursor.isNull(_cursorIndexOfIosPid)) {
          _tmpIosPid = null;
        } else {
          _tmpIosPid = _cursor.getString(_cursorIndexOfIosPid);
        }
        _item.setIosPid(_tmpIosPid);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpContentDir;
        if (_cursor.isNull(_cursorIndexOfContentDir)) {
          _tmpContentDir = null;
        } else {
          _tmpContentDir = _cursor.getString(_cursorIndexOfContentDir);
        }
        _item.setContentDir(_tmpContentDir);
        final String _tmpContentType;
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        }
        _item.setContentType(_tmpContentType);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        final boolean _tmpIsBookmarked;
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsBookmarked);
        _tmpIsBookmarked = _tmp_16 != 0;
        _item.setIsBookmarked(_tmpIsBookmarked);
        final boolean _tmpIsDownloaded;
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_17 != 0;
        _item.setIsDownloaded(_tmpIsDownloaded);
        final String _tmpPageType;
        if (_cursor.isNull(_cursorIndexOfPageType)) {
          _tmpPageType = null;
        } else {
          _tmpPageType = _cursor.getString(_cursorIndexOfPageType);
        }
        _item.setPageType(_tmpPageType);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _item.setKey(_tmpKey);
        final boolean _tmpIsFromZip;
        final int _tmp_18;
        _tmp_18 = _cursor.getInt(_cursorIndexOfIsFromZip);
        _tmpIsFromZip = _tmp_18 != 0;
        _item.setIsFromZip(_tmpIsFromZip);
        final boolean _tmpIsEncrypted;
        final int _tmp_19;
        _tmp_19 = _cursor.getInt(_cursorIndexOfIsEncrypted);
        _tmpIsEncrypted = _tmp_19 != 0;
        _item.setIsEncrypted(_tmpIsEncrypted);
        final long _tmpLastModified;
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _item.setLastModified(_tmpLastModified);
        _result.add(_item);
      }
      // The pages come back in ascending pageNum order within the one edition.
      return _result;
    } finally {
      // Cursor closed and statement released even if a converter throws while mapping a row.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the parent's getDistinctPages inside a transaction and returns its result after the
   * commit; the transaction spans only the parent's call.
   */
  @Override
  public List<LiveData<TemplatePage>> getDistinctPages(final String editionGuid,
      final String pageType) {
    __db.beginTransaction();
    try {
      // The result is captured before setTransactionSuccessful so it is returned only if the whole
      // transaction body completes without throwing.
      final List<LiveData<TemplatePage>> _result = TemplatePageDao_Impl.super.getDistinctPages(editionGuid, pageType);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the lowest-numbered page of an edition whose template name is not one of five excluded
   * names, or null when none qualifies.
   */
  @Override
  public TemplatePage getFirstNonAdvertPage(final String _editionGuid) {
    // Each `!=` comparison with a NULL originalTemplateName yields NULL, so a page whose template
    // name is NULL is excluded as well. Among the remaining pages the smallest pageNum wins and
    // LIMIT 1 keeps at most one row; for pages numbered 1, 2 and 3 where page 1 is named 'advert',
    // page 2 is returned.
    final String _sql = "SELECT * FROM TemplatePage WHERE `editionGuid` == ? AND `originalTemplateName` != 'advert_html'AND `originalTemplateName` != 'advert'AND `originalTemplateName` != 'jpeg'AND `originalTemplateName` != 'pdf' AND `originalTemplateName` != 'advert_pdf' ORDER BY pageNum LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null edition guid binds NULL, which `editionGuid` == NULL never matches, so the method
    // then returns null.
    if (_editionGuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _editionGuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSection = CursorUtil.getColumnIndexOrThrow(_cursor, "section");
      final int _cursorIndexOfArticles = CursorUtil.getColumnIndexOrThrow(_cursor, "articles");
      final int _cursorIndexOfAdverts = CursorUtil.getColumnIndexOrThrow(_cursor, "mAdverts");
      final int _cursorIndexOfIsFullPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullPage");
      final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
      final int _cursorIndexOfOriginalTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalTemplateName");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfSectionColour = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionColour");
      final int _cursorIndexOfOrderBy = CursorUtil.getColumnIndexOrThrow(_cursor, "orderBy");
      final int _cursorIndexOfIsSectionPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isSectionPage");
      final int _cursorIndexOfPuzzles = CursorUtil.getColumnIndexOrThrow(_cursor, "mPuzzles");
      final int _cursorIndexOfHyperlinks = CursorUtil.getColumnIndexOrThrow(_cursor, "mHyperlinks");
      final int _cursorIndexOfAppendToUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "appendToUrl");
      final int _cursorIndexOfExternal = CursorUtil.getColumnIndexOrThrow(_cursor, "external");
      final int _cursorIndexOfInteractive = CursorUtil.getColumnIndexOrThrow(_cursor, "interactive");
      final int _cursorIndexOfDisableDoubleTap = CursorUtil.getColumnIndexOrThrow(_cursor, "disableDoubleTap");
      final int _cursorIndexOfDisableLoadInAdvance = CursorUtil.getColumnIndexOrThrow(_cursor, "disableLoadInAdvance");
      final int _cursorIndexOfPullout = CursorUtil.getColumnIndexOrThrow(_cursor, "pullout");
      final int _cursorIndexOfIsPage0 = CursorUtil.getColumnIndexOrThrow(_cursor, "isPage0");
      final int _cursorIndexOfAdvertType = CursorUtil.getColumnIndexOrThrow(_cursor, "advertType");
      final int _cursorIndexOfCustomUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "customUniqueId");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCustomArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "customArticleId");
      final int _cursorIndexOfLoadedSafely = CursorUtil.getColumnIndexOrThrow(_cursor, "loadedSafely");
      final int _cursorIndexOfMediaObjects = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjects");
      final int _cursorIndexOfMediaObjectsFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsFileName");
      final int _cursorIndexOfMediaObjectsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsUrl");
      final int _cursorIndexOfPageFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFileName");
      final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
      final int _cursorIndexOfSuggestDoublePageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestDoublePageMode");
      final int _cursorIndexOfThumbnailFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFileName");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final int _cursorIndexOfThumbsPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbsPageId");
      final int _cursorIndexOfViewId = CursorUtil.getColumnIndexOrThrow(_cursor, "viewId");
      final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "editionGuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount");
      final int _cursorIndexOfPageNum = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNum");
      final int _cursorIndexOfParentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "parentPage");
      final int _cursorIndexOfPubGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfIosPid = CursorUtil.getColumnIndexOrThrow(_cursor, "iosPid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfContentDir = CursorUtil.getColumnIndexOrThrow(_cursor, "contentDir");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmarked");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfPageType = CursorUtil.getColumnIndexOrThrow(_cursor, "pageType");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromZip");
      final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      // A single TemplatePage, not a list, because LIMIT 1 allows at most one row.
      final TemplatePage _result;
      // moveToFirst returns false when the query found no row, which leads to the null result
      // below.
      if (_cursor.moveToFirst()) {
        _result = new TemplatePage();
        final String _tmpLevel;
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        }
        _result.setLevel(_tmpLevel);
        final String _tmpSection;
        if (_cursor.isNull(_cursorIndexOfSection)) {
          _tmpSection = null;
        } else {
          _tmpSection = _cursor.getString(_cursorIndexOfSection);
        }
        _result.setSection(_tmpSection);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfArticles)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfArticles);
        }
        _result.setArticles(Converters.fromStringToTemplateArticleStubsList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAdverts)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAdverts);
        }
        _result.setAdverts(Converters.fromStringToTemplateAdvertList(_tmp_1));
        final boolean _tmpIsFullPage;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFullPage);
        _tmpIsFullPage = _tmp_2 != 0;
        _result.setFullPage(_tmpIsFullPage);
        final int _tmpPlatformId;
        _tmpPlatformId = _cursor.getInt(_cursorIndexOfPlatformId);
        _result.setPlatformId(_tmpPlatformId);
        final String _tmpOriginalTemplateName;
        if (_cursor.isNull(_cursorIndexOfOriginalTemplateName)) {
          _tmpOriginalTemplateName = null;
        } else {
          _tmpOriginalTemplateName = _cursor.getString(_cursorIndexOfOriginalTemplateName);
        }
        _result.setOriginalTemplateName(_tmpOriginalTemplateName);
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        _result.setTemplateName(_tmpTemplateName);
        final String _tmpSectionColour;
        if (_cursor.isNull(_cursorIndexOfSectionColour)) {
          _tmpSectionColour = null;
        } else {
          _tmpSectionColour = _cursor.getString(_cursorIndexOfSectionColour);
        }
        _result.setSectionColour(_tmpSectionColour);
        final int _tmpOrderBy;
        _tmpOrderBy = _cursor.getInt(_cursorIndexOfOrderBy);
        _result.setOrderBy(_tmpOrderBy);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsSectionPage)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfIsSectionPage);
        }
        _result.setIsSectionPage(Converters.fromStringToSectionEnum(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPuzzles)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfPuzzles);
        }
        _result.setPuzzles(Converters.fromStringToTemplatePuzzleList(_tmp_4));
        final List<String> _tmpHyperlinks;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfHyperlinks)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfHyperlinks);
        }
        _tmpHyperlinks = Converters.fromStringToList(_tmp_5);
        _result.setHyperlinks(_tmpHyperlinks);
        final String _tmpAppendToUrl;
        if (_cursor.isNull(_cursorIndexOfAppendToUrl)) {
          _tmpAppendToUrl = null;
        } else {
          _tmpAppendToUrl = _cursor.getString(_cursorIndexOfAppendToUrl);
        }
        _result.setAppendToUrl(_tmpAppendToUrl);
        final boolean _tmpExternal;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfExternal);
        _tmpExternal = _tmp_6 != 0;
        _result.setExternal(_tmpExternal);
        final boolean _tmpInteractive;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfInteractive);
        _tmpInteractive = _tmp_7 != 0;
        _result.setInteractive(_tmpInteractive);
        final boolean _tmpDisableDoubleTap;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfDisableDoubleTap);
        _tmpDisableDoubleTap = _tmp_8 != 0;
        _result.setDisableDoubleTap(_tmpDisableDoubleTap);
        final boolean _tmpDisableLoadInAdvance;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfDisableLoadInAdvance);
        _tmpDisableLoadInAdvance = _tmp_9 != 0;
        _result.setDisableLoadInAdvance(_tmpDisableLoadInAdvance);
        final boolean _tmpPullout;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfPullout);
        _tmpPullout = _tmp_10 != 0;
        _result.setPullout(_tmpPullout);
        final boolean _tmpIsPage0;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfIsPage0);
        _tmpIsPage0 = _tmp_11 != 0;
        _result.setPage0(_tmpIsPage0);
        final String _tmpAdvertType;
        if (_cursor.isNull(_cursorIndexOfAdvertType)) {
          _tmpAdvertType = null;
        } else {
          _tmpAdvertType = _cursor.getString(_cursorIndexOfAdvertType);
        }
        _result.setAdvertType(_tmpAdvertType);
        final String _tmpCustomUniqueId;
        if (_cursor.isNull(_cursorIndexOfCustomUniqueId)) {
          _tmpCustomUniqueId = null;
        } else {
          _tmpCustomUniqueId = _cursor.getString(_cursorIndexOfCustomUniqueId);
        }
        _result.setCustomUniqueId(_tmpCustomUniqueId);
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        _result.setAuthor(_tmpAuthor);
        final String _tmpCustomArticleId;
        if (_cursor.isNull(_cursorIndexOfCustomArticleId)) {
          _tmpCustomArticleId = null;
        } else {
          _tmpCustomArticleId = _cursor.getString(_cursorIndexOfCustomArticleId);
        }
        _result.setCustomArticleId(_tmpCustomArticleId);
        final boolean _tmpLoadedSafely;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfLoadedSafely);
        _tmpLoadedSafely = _tmp_12 != 0;
        _result.setLoadedSafely(_tmpLoadedSafely);
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfMediaObjects)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfMediaObjects);
        }
        _result.setMediaObjects(Converters.fromStringToMediaObjectList(_tmp_13));
        final String _tmpMediaObjectsFileName;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsFileName)) {
          _tmpMediaObjectsFileName = null;
        } else {
          _tmpMediaObjectsFileName = _cursor.getString(_cursorIndexOfMediaObjectsFileName);
        }
        _result.setMediaObjectsFileName(_tmpMediaObjectsFileName);
        final String _tmpMediaObjectsUrl;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsUrl)) {
          _tmpMediaObjectsUrl = null;
        } else {
          _tmpMediaObjectsUrl = _cursor.getString(_cursorIndexOfMediaObjectsUrl);
        }
        _result.setMediaObjectsUrl(_tmpMediaObjectsUrl);
        final String _tmpPageFileName;
        if (_cursor.isNull(_cursorIndexOfPageFileName)) {
          _tmpPageFileName = null;
        } else {
          _tmpPageFileName = _cursor.getString(_cursorIndexOfPageFileName);
        }
        _result.setPageFileName(_tmpPageFileName);
        final boolean _tmpPreview;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfPreview);
        _tmpPreview = _tmp_14 != 0;
        _result.setPreview(_tmpPreview);
        final boolean _tmpSuggestDoublePageMode;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfSuggestDoublePageMode);
        _tmpSuggestDoublePageMode = _tmp_15 != 0;
        _result.setSuggestDoublePageMode(_tmpSuggestDoublePageMode);
        final String _tmpThumbnailFileName;
        if (_cursor.isNull(_cursorIndexOfThumbnailFileName)) {
          _tmpThumbnailFileName = null;
        } else {
          _tmpThumbnailFileName = _cursor.getString(_cursorIndexOfThumbnailFileName);
        }
        _result.setThumbnailFileName(_tmpThumbnailFileName);
        final String _tmpThumbnailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
          _tmpThumbnailUrl = null;
        } else {
          _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        }
        _result.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpThumbsPageId;
        if (_cursor.isNull(_cursorIndexOfThumbsPageId)) {
          _tmpThumbsPageId = null;
        } else {
          _tmpThumbsPageId = _cursor.getString(_cursorIndexOfThumbsPageId);
        }
        _result.setThumbsPageId(_tmpThumbsPageId);
        final String _tmpViewId;
        if (_cursor.isNull(_cursorIndexOfViewId)) {
          _tmpViewId = null;
        } else {
          _tmpViewId = _cursor.getString(_cursorIndexOfViewId);
        }
        _result.setViewId(_tmpViewId);
        final String _tmpEditionGuid;
        if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
          _tmpEditionGuid = null;
        } else {
          _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
        }
        _result.setEditionGuid(_tmpEditionGuid);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final int _tmpPageCount;
        _tmpPageCount = _cursor.getInt(_cursorIndexOfPageCount);
        _result.setPageCount(_tmpPageCount);
        final int _tmpPageNum;
        _tmpPageNum = _cursor.getInt(_cursorIndexOfPageNum);
        _result.setPageNum(_tmpPageNum);
        final int _tmpParentPage;
        _tmpParentPage = _cursor.getInt(_cursorIndexOfParentPage);
        _result.setParentPage(_tmpParentPage);
        final String _tmpPubGuid;
        if (_cursor.isNull(_cursorIndexOfPubGuid)) {
          _tmpPubGuid = null;
        } else {
          _tmpPubGuid = _cursor.getString(_cursorIndexOfPubGuid);
        }
        // PubGuid is filled from the `uniqueId` column, as in the list readers.
        _result.setPubGuid(_tmpPubGuid);
        final String _tmpIosPid;
        if (_cursor.isNull(_cursorIndexOfIosPid)) {
          _tmpIosPid = null;
        } else {
          _tmpIosPid = _cursor.getString(_cursorIndexOfIosPid);
        }
        _result.setIosPid(_tmpIosPid);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _result.setDisplayName(_tmpDisplayName);
        final String _tmpContentDir;
        if (_cursor.isNull(_cursorIndexOfContentDir)) {
          _tmpContentDir = null;
        } else {
          _tmpContentDir = _cursor.getString(_cursorIndexOfContentDir);
        }
        _result.setContentDir(_tmpContentDir);
        final String _tmpContentType;
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        }
        _result.setContentType(_tmpContentType);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _result.setFileName(_tmpFileName);
        final boolean _tmpIsBookmarked;
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsBookmarked);
        _tmpIsBookmarked = _tmp_16 != 0;
        _result.setIsBookmarked(_tmpIsBookmarked);
        final boolean _tmpIsDownloaded;
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_17 != 0;
        _result.setIsDownloaded(_tmpIsDownloaded);
        final String _tmpPageType;
        if (_cursor.isNull(_cursorIndexOfPageType)) {
          _tmpPageType = null;
        } else {
          _tmpPageType = _cursor.getString(_cursorIndexOfPageType);
        }
        _result.setPageType(_tmpPageType);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _result.setKey(_tmpKey);
        final boolean _tmpIsFromZip;
        final int _tmp_18;
        _tmp_18 = _cursor.getInt(_cursorIndexOfIsFromZip);
        _tmpIsFromZip = _tmp_18 != 0;
        _result.setIsFromZip(_tmpIsFromZip);
        final boolean _tmpIsEncrypted;
        final int _tmp_19;
        _tmp_19 = _cursor.getInt(_cursorIndexOfIsEncrypted);
        _tmpIsEncrypted = _tmp_19 != 0;
        _result.setIsEncrypted(_tmpIsEncrypted);
        final long _tmpLastModified;
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _result.setLastModified(_tmpLastModified);
      } else {
        // No qualifying page, so callers must handle a null result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled statement is released on both the found and not-found paths.
      _statement.release();
    }
  }

  /**
   * Maps every row of the caller's query through the tolerant reader, so the query may select any
   * subset of columns; an empty result gives an empty list.
   */
  @Override
  List<TemplatePage> getList(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // Capacity taken from the row count so the list does not resize while filling.
      final List<TemplatePage> _result = new ArrayList<TemplatePage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TemplatePage _item;
        // Each row is mapped independently; __readTemplatePage looks up the column positions again
        // for every row.
        _item = __readTemplatePage(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns a LiveData that runs the caller's query and holds its first row, or null when there is
   * none.
   */
  @Override
  LiveData<TemplatePage> getLive(final SupportSQLiteQuery query) {
    // The LiveData re-runs the query whenever any of the seven listed tables changes, not only
    // TemplatePage, so a query that joins those tables stays current. The false argument means the
    // callable runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"ReaderEdition","ReaderPage","PopupPage","TemplatePage","TemplateEdition","TemplateSection","TemplatePullout"}, false, new Callable<TemplatePage>() {
      @Override
      @Nullable
      public TemplatePage call() throws Exception {
        // The same query object is reused for every re-run, so its bound arguments stay fixed for
        // the life of this LiveData.
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          final TemplatePage _result;
          // Only the first row is kept; an empty result publishes null to observers.
          if (_cursor.moveToFirst()) {
            _result = __readTemplatePage(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closed after each run, so a re-run triggered by a table change opens a new cursor.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Returns a LiveData holding every row of the caller's query, re-run when the watched tables
   * change.
   */
  @Override
  LiveData<List<TemplatePage>> getLiveList(final SupportSQLiteQuery query) {
    // Six tables are watched here; TemplatePullout, which getLive watches, is not among them, so a
    // change only to that table does not refresh this list.
    return __db.getInvalidationTracker().createLiveData(new String[] {"ReaderEdition","ReaderPage","PopupPage","TemplatePage","TemplateEdition","TemplateSection"}, false, new Callable<List<TemplatePage>>() {
      @Override
      @Nullable
      public List<TemplatePage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          // Each run builds a new list, so observers receive a fresh list instance on every
          // refresh rather than a mutated old one.
          final List<TemplatePage> _result = new ArrayList<TemplatePage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TemplatePage _item;
            // Rows are mapped with the tolerant reader, so columns missing from the query leave
            // fields at their constructor values.
            _item = __readTemplatePage(_cursor);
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
   * Runs the parent's getPage inside a transaction, so any several reads it performs see the
   * database without another write committing between them on this connection.
   */
  @Override
  public TemplatePage getPage(final String editionGuid, final String pageType,
      final String pageId) {
    __db.beginTransaction();
    try {
      final TemplatePage _result = TemplatePageDao_Impl.super.getPage(editionGuid, pageType, pageId);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the parent's getPages inside a transaction and returns its list after the commit.
   */
  @Override
  public List<TemplatePage> getPages(final String editionGuid, final String pageType,
      final boolean isBookmarked) {
    __db.beginTransaction();
    try {
      // The boolean is passed through unchanged; how it filters the pages is decided by the
      // parent.
      final List<TemplatePage> _result = TemplatePageDao_Impl.super.getPages(editionGuid, pageType, isBookmarked);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns all pages of one edition, bookmarked or not, ordered by pageNum.
   */
  @Override
  public List<TemplatePage> getTemplatePagesByEditionGuid(final String _editionGuid) {
    // Unlike getBookmarksForEdition there is no bookmark condition, so this returns the full page
    // set of the edition.
    final String _sql = "SELECT * FROM TemplatePage WHERE `editionGuid`=? ORDER BY pageNum";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null guid binds NULL, which `editionGuid`= never matches, so the result is then an empty
    // list.
    if (_editionGuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _editionGuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSection = CursorUtil.getColumnIndexOrThrow(_cursor, "section");
      final int _cursorIndexOfArticles = CursorUtil.getColumnIndexOrThrow(_cursor, "articles");
      final int _cursorIndexOfAdverts = CursorUtil.getColumnIndexOrThrow(_cursor, "mAdverts");
      final int _cursorIndexOfIsFullPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullPage");
      final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
      final int _cursorIndexOfOriginalTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalTemplateName");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfSectionColour = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionColour");
      final int _cursorIndexOfOrderBy = CursorUtil.getColumnIndexOrThrow(_cursor, "orderBy");
      final int _cursorIndexOfIsSectionPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isSectionPage");
      final int _cursorIndexOfPuzzles = CursorUtil.getColumnIndexOrThrow(_cursor, "mPuzzles");
      final int _cursorIndexOfHyperlinks = CursorUtil.getColumnIndexOrThrow(_cursor, "mHyperlinks");
      final int _cursorIndexOfAppendToUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "appendToUrl");
      final int _cursorIndexOfExternal = CursorUtil.getColumnIndexOrThrow(_cursor, "external");
      final int _cursorIndexOfInteractive = CursorUtil.getColumnIndexOrThrow(_cursor, "interactive");
      final int _cursorIndexOfDisableDoubleTap = CursorUtil.getColumnIndexOrThrow(_cursor, "disableDoubleTap");
      final int _cursorIndexOfDisableLoadInAdvance = CursorUtil.getColumnIndexOrThrow(_cursor, "disableLoadInAdvance");
      final int _cursorIndexOfPullout = CursorUtil.getColumnIndexOrThrow(_cursor, "pullout");
      final int _cursorIndexOfIsPage0 = CursorUtil.getColumnIndexOrThrow(_cursor, "isPage0");
      final int _cursorIndexOfAdvertType = CursorUtil.getColumnIndexOrThrow(_cursor, "advertType");
      final int _cursorIndexOfCustomUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "customUniqueId");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCustomArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "customArticleId");
      final int _cursorIndexOfLoadedSafely = CursorUtil.getColumnIndexOrThrow(_cursor, "loadedSafely");
      final int _cursorIndexOfMediaObjects = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjects");
      final int _cursorIndexOfMediaObjectsFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsFileName");
      final int _cursorIndexOfMediaObjectsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsUrl");
      final int _cursorIndexOfPageFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFileName");
      final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
      final int _cursorIndexOfSuggestDoublePageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestDoublePageMode");
      final int _cursorIndexOfThumbnailFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFileName");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final int _cursorIndexOfThumbsPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbsPageId");
      final int _cursorIndexOfViewId = CursorUtil.getColumnIndexOrThrow(_cursor, "viewId");
      final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "editionGuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount");
      final int _cursorIndexOfPageNum = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNum");
      final int _cursorIndexOfParentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "parentPage");
      // The `uniqueId` index feeds setPubGuid.
      final int _cursorIndexOfPubGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfIosPid = CursorUtil.getColumnIndexOrThrow(_cursor, "iosPid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfContentDir = CursorUtil.getColumnIndexOrThrow(_cursor, "contentDir");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmarked");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfPageType = CursorUtil.getColumnIndexOrThrow(_cursor, "pageType");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromZip");
      final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      // Capacity from the row count; for an edition with 40 stored pages the list is created with
      // room for exactly 40.
      final List<TemplatePage> _result = new ArrayList<TemplatePage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TemplatePage _item;
        _item = new TemplatePage();
        final String _tmpLevel;
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        }
        _item.setLevel(_tmpLevel);
        final String _tmpSection;
        if (_cursor.isNull(_cursorIndexOfSection)) {
          _tmpSection = null;
        } else {
          _tmpSection = _cursor.getString(_cursorIndexOfSection);
        }
        _item.setSection(_tmpSection);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfArticles)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfArticles);
        }
        _item.setArticles(Converters.fromStringToTemplateArticleStubsList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAdverts)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAdverts);
        }
        _item.setAdverts(Converters.fromStringToTemplateAdvertList(_tmp_1));
        final boolean _tmpIsFullPage;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFullPage);
        _tmpIsFullPage = _tmp_2 != 0;
        _item.setFullPage(_tmpIsFullPage);
        final int _tmpPlatformId;
        _tmpPlatformId = _cursor.getInt(_cursorIndexOfPlatformId);
        _item.setPlatformId(_tmpPlatformId);
        final String _tmpOriginalTemplateName;
        if (_cursor.isNull(_cursorIndexOfOriginalTemplateName)) {
          _tmpOriginalTemplateName = null;
        } else {
          _tmpOriginalTemplateName = _cursor.getString(_cursorIndexOfOriginalTemplateName);
        }
        _item.setOriginalTemplateName(_tmpOriginalTemplateName);
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        _item.setTemplateName(_tmpTemplateName);
        final String _tmpSectionColour;
        if (_cursor.isNull(_cursorIndexOfSectionColour)) {
          _tmpSectionColour = null;
        } else {
          _tmpSectionColour = _cursor.getString(_cursorIndexOfSectionColour);
        }
        _item.setSectionColour(_tmpSectionColour);
        final int _tmpOrderBy;
        _tmpOrderBy = _cursor.getInt(_cursorIndexOfOrderBy);
        _item.setOrderBy(_tmpOrderBy);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsSectionPage)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfIsSectionPage);
        }
        _item.setIsSectionPage(Converters.fromStringToSectionEnum(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPuzzles)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfPuzzles);
        }
        _item.setPuzzles(Converters.fromStringToTemplatePuzzleList(_tmp_4));
        final List<String> _tmpHyperlinks;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfHyperlinks)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfHyperlinks);
        }
        _tmpHyperlinks = Converters.fromStringToList(_tmp_5);
        _item.setHyperlinks(_tmpHyperlinks);
        final String _tmpAppendToUrl;
        if (_cursor.isNull(_cursorIndexOfAppendToUrl)) {
          _tmpAppendToUrl = null;
        } else {
          _tmpAppendToUrl = _cursor.getString(_cursorIndexOfAppendToUrl);
        }
        _item.setAppendToUrl(_tmpAppendToUrl);
        final boolean _tmpExternal;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfExternal);
        _tmpExternal = _tmp_6 != 0;
        _item.setExternal(_tmpExternal);
        final boolean _tmpInteractive;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfInteractive);
        _tmpInteractive = _tmp_7 != 0;
        _item.setInteractive(_tmpInteractive);
        final boolean _tmpDisableDoubleTap;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfDisableDoubleTap);
        _tmpDisableDoubleTap = _tmp_8 != 0;
        _item.setDisableDoubleTap(_tmpDisableDoubleTap);
        final boolean _tmpDisableLoadInAdvance;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfDisableLoadInAdvance);
        _tmpDisableLoadInAdvance = _tmp_9 != 0;
        _item.setDisableLoadInAdvance(_tmpDisableLoadInAdvance);
        final boolean _tmpPullout;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfPullout);
        _tmpPullout = _tmp_10 != 0;
        _item.setPullout(_tmpPullout);
        final boolean _tmpIsPage0;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfIsPage0);
        _tmpIsPage0 = _tmp_11 != 0;
        _item.setPage0(_tmpIsPage0);
        final String _tmpAdvertType;
        if (_cursor.isNull(_cursorIndexOfAdvertType)) {
          _tmpAdvertType = null;
        } else {
          _tmpAdvertType = _cursor.getString(_cursorIndexOfAdvertType);
        }
        _item.setAdvertType(_tmpAdvertType);
        final String _tmpCustomUniqueId;
        if (_cursor.isNull(_cursorIndexOfCustomUniqueId)) {
          _tmpCustomUniqueId = null;
        } else {
          _tmpCustomUniqueId = _cursor.getString(_cursorIndexOfCustomUniqueId);
        }
        _item.setCustomUniqueId(_tmpCustomUniqueId);
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        _item.setAuthor(_tmpAuthor);
        final String _tmpCustomArticleId;
        if (_cursor.isNull(_cursorIndexOfCustomArticleId)) {
          _tmpCustomArticleId = null;
        } else {
          _tmpCustomArticleId = _cursor.getString(_cursorIndexOfCustomArticleId);
        }
        _item.setCustomArticleId(_tmpCustomArticleId);
        final boolean _tmpLoadedSafely;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfLoadedSafely);
        _tmpLoadedSafely = _tmp_12 != 0;
        _item.setLoadedSafely(_tmpLoadedSafely);
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfMediaObjects)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfMediaObjects);
        }
        _item.setMediaObjects(Converters.fromStringToMediaObjectList(_tmp_13));
        final String _tmpMediaObjectsFileName;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsFileName)) {
          _tmpMediaObjectsFileName = null;
        } else {
          _tmpMediaObjectsFileName = _cursor.getString(_cursorIndexOfMediaObjectsFileName);
        }
        _item.setMediaObjectsFileName(_tmpMediaObjectsFileName);
        final String _tmpMediaObjectsUrl;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsUrl)) {
          _tmpMediaObjectsUrl = null;
        } else {
          _tmpMediaObjectsUrl = _cursor.getString(_cursorIndexOfMediaObjectsUrl);
        }
        _item.setMediaObjectsUrl(_tmpMediaObjectsUrl);
        final String _tmpPageFileName;
        if (_cursor.isNull(_cursorIndexOfPageFileName)) {
          _tmpPageFileName = null;
        } else {
          _tmpPageFileName = _cursor.getString(_cursorIndexOfPageFileName);
        }
        _item.setPageFileName(_tmpPageFileName);
        final boolean _tmpPreview;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfPreview);
        _tmpPreview = _tmp_14 != 0;
        _item.setPreview(_tmpPreview);
        final boolean _tmpSuggestDoublePageMode;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfSuggestDoublePageMode);
        _tmpSuggestDoublePageMode = _tmp_15 != 0;
        _item.setSuggestDoublePageMode(_tmpSuggestDoublePageMode);
        final String _tmpThumbnailFileName;
        if (_cursor.isNull(_cursorIndexOfThumbnailFileName)) {
          _tmpThumbnailFileName = null;
        } else {
          _tmpThumbnailFileName = _cursor.getString(_cursorIndexOfThumbnailFileName);
        }
        _item.setThumbnailFileName(_tmpThumbnailFileName);
        final String _tmpThumbnailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
          _tmpThumbnailUrl = null;
        } else {
          _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        }
        _item.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpThumbsPageId;
        if (_cursor.isNull(_cursorIndexOfThumbsPageId)) {
          _tmpThumbsPageId = null;
        } else {
          _tmpThumbsPageId = _cursor.getString(_cursorIndexOfThumbsPageId);
        }
        _item.setThumbsPageId(_tmpThumbsPageId);
        final String _tmpViewId;
        if (_cursor.isNull(_cursorIndexOfViewId)) {
          _tmpViewId = null;
        } else {
          _tmpViewId = _cursor.getString(_cursorIndexOfViewId);
        }
        _item.setViewId(_tmpViewId);
        final String _tmpEditionGuid;
        if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
          _tmpEditionGuid = null;
        } else {
          _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
        }
        _item.setEditionGuid(_tmpEditionGuid);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpPageCount;
        _tmpPageCount = _cursor.getInt(_cursorIndexOfPageCount);
        _item.setPageCount(_tmpPageCount);
        final int _tmpPageNum;
        _tmpPageNum = _cursor.getInt(_cursorIndexOfPageNum);
        _item.setPageNum(_tmpPageNum);
        final int _tmpParentPage;
        _tmpParentPage = _cursor.getInt(_cursorIndexOfParentPage);
        _item.setParentPage(_tmpParentPage);
        final String _tmpPubGuid;
        if (_cursor.isNull(_cursorIndexOfPubGuid)) {
          _tmpPubGuid = null;
        } else {
          _tmpPubGuid = _cursor.getString(_cursorIndexOfPubGuid);
        }
        // PubGuid set from the `uniqueId` column.
        _item.setPubGuid(_tmpPubGuid);
        final String _tmpIosPid;
        if (_cursor.isNull(_cursorIndexOfIosPid)) {
          _tmpIosPid = null;
        } else {
          _tmpIosPid = _cursor.getString(_cursorIndexOfIosPid);
        }
        _item.setIosPid(_tmpIosPid);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpContentDir;
        if (_cursor.isNull(_cursorIndexOfContentDir)) {
          _tmpContentDir = null;
        } else {
          _tmpContentDir = _cursor.getString(_cursorIndexOfContentDir);
        }
        _item.setContentDir(_tmpContentDir);
        final String _tmpContentType;
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        }
        _item.setContentType(_tmpContentType);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        final boolean _tmpIsBookmarked;
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsBookmarked);
        _tmpIsBookmarked = _tmp_16 != 0;
        _item.setIsBookmarked(_tmpIsBookmarked);
        final boolean _tmpIsDownloaded;
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_17 != 0;
        _item.setIsDownloaded(_tmpIsDownloaded);
        final String _tmpPageType;
        if (_cursor.isNull(_cursorIndexOfPageType)) {
          _tmpPageType = null;
        } else {
          _tmpPageType = _cursor.getString(_cursorIndexOfPageType);
        }
        _item.setPageType(_tmpPageType);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _item.setKey(_tmpKey);
        final boolean _tmpIsFromZip;
        final int _tmp_18;
        _tmp_18 = _cursor.getInt(_cursorIndexOfIsFromZip);
        _tmpIsFromZip = _tmp_18 != 0;
        _item.setIsFromZip(_tmpIsFromZip);
        final boolean _tmpIsEncrypted;
        final int _tmp_19;
        _tmp_19 = _cursor.getInt(_cursorIndexOfIsEncrypted);
        _tmpIsEncrypted = _tmp_19 != 0;
        _item.setIsEncrypted(_tmpIsEncrypted);
        final long _tmpLastModified;
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _item.setLastModified(_tmpLastModified);
        _result.add(_item);
      }
      // Returned in ascending pageNum order.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts one page and returns the SQLite rowid of the new row, or -1 when the row was ignored
   * because its key already existed.
   */
  @Override
  public long insert(final TemplatePage item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id is read before the transaction commits; if the commit later fails, the returned
      // value never reaches the caller because the exception propagates.
      final long _result = __insertionAdapterOfTemplatePage.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts each item in order inside one transaction and returns one rowid per item, with -1 for
   * each ignored item; for example three items where the second already exists give the new rowid,
   * -1, the new rowid.
   */
  @Override
  public long[] insert(final List<TemplatePage> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An exception on any item rolls back the inserts already made for earlier items, since the
      // transaction is never marked successful.
      final long[] _result = __insertionAdapterOfTemplatePage.insertAndReturnIdsArray(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The wildcard type lets a list of TemplatePage subclasses be passed; the parent's logic runs
   * inside one transaction so all its writes commit or roll back together.
   */
  @Override
  public void insertPages(final List<? extends TemplatePage> pages) {
    __db.beginTransaction();
    try {
      TemplatePageDao_Impl.super.insertPages(pages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads the first column of the first row of the caller's query as 0 or nonzero; a query that
   * returns no row gives false, so a page that is not stored reports as not bookmarked.
   */
  @Override
  public boolean isBookmarkedQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        // Any nonzero value counts as true, matching the 1 that the writers store for a bookmarked
        // page.
        final int _tmp = _cursor.getInt(0);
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
   * Updates the row whose id matches the item; if no row matches, the call changes nothing and
   * inserts nothing, unlike upsert.
   */
  @Override
  public void replace(final TemplatePage item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of updated rows returned by handle is discarded.
      __updateAdapterOfTemplatePage.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each item by id in one transaction; items with no stored row are skipped without
   * error, and an exception on any item rolls back the whole list.
   */
  @Override
  public void replace(final List<TemplatePage> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTemplatePage.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the parent's upsert inside a transaction, instead of the upsert adapter that the list
   * overload uses.
   */
  @Override
  public void upsert(final TemplatePage item) {
    __db.beginTransaction();
    try {
      TemplatePageDao_Impl.super.upsert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Each item is inserted, or updated when its insert hits a key conflict, inside one transaction;
   * a constraint error of any other kind propagates and rolls back the whole list.
   */
  @Override
  public void upsert(final List<TemplatePage> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Items are processed in list order, so if two items share an id, the first is inserted and
      // the second then updates that same row.
      __upsertionAdapterOfTemplatePage.upsert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the parent's upsertPage inside a transaction so every write it makes commits together.
   */
  @Override
  public void upsertPage(final TemplatePage basePage) {
    __db.beginTransaction();
    try {
      TemplatePageDao_Impl.super.upsertPage(basePage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Maps the cursor's current row to a TemplatePage for queries whose columns are not known in
   * advance. It uses getColumnIndex, which returns -1 for an absent column, and each -1 skips that
   * setter, so partial projections do not fail.
   */
  private TemplatePage __readTemplatePage(final Cursor _cursor) {
    // Column positions are looked up on every call, so callers that map many rows repeat these 55
    // lookups for each row.
    final int _cursorIndexOfLevel = CursorUtil.getColumnIndex(_cursor, "level");
    final int _cursorIndexOfSection = CursorUtil.getColumnIndex(_cursor, "section");
    final int _cursorIndexOfArticles = CursorUtil.getColumnIndex(_cursor, "articles");
    final int _cursorIndexOfAdverts = CursorUtil.getColumnIndex(_cursor, "mAdverts");
    final int _cursorIndexOfIsFullPage = CursorUtil.getColumnIndex(_cursor, "isFullPage");
    final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndex(_cursor, "platformId");
    final int _cursorIndexOfOriginalTemplateName = CursorUtil.getColumnIndex(_cursor, "originalTemplateName");
    final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndex(_cursor, "templateName");
    final int _cursorIndexOfSectionColour = CursorUtil.getColumnIndex(_cursor, "sectionColour");
    final int _cursorIndexOfOrderBy = CursorUtil.getColumnIndex(_cursor, "orderBy");
    final int _cursorIndexOfIsSectionPage = CursorUtil.getColumnIndex(_cursor, "isSectionPage");
    final int _cursorIndexOfPuzzles = CursorUtil.getColumnIndex(_cursor, "mPuzzles");
    final int _cursorIndexOfHyperlinks = CursorUtil.getColumnIndex(_cursor, "mHyperlinks");
    final int _cursorIndexOfAppendToUrl = CursorUtil.getColumnIndex(_cursor, "appendToUrl");
    final int _cursorIndexOfExternal = CursorUtil.getColumnIndex(_cursor, "external");
    final int _cursorIndexOfInteractive = CursorUtil.getColumnIndex(_cursor, "interactive");
    final int _cursorIndexOfDisableDoubleTap = CursorUtil.getColumnIndex(_cursor, "disableDoubleTap");
    final int _cursorIndexOfDisableLoadInAdvance = CursorUtil.getColumnIndex(_cursor, "disableLoadInAdvance");
    final int _cursorIndexOfPullout = CursorUtil.getColumnIndex(_cursor, "pullout");
    final int _cursorIndexOfIsPage0 = CursorUtil.getColumnIndex(_cursor, "isPage0");
    final int _cursorIndexOfAdvertType = CursorUtil.getColumnIndex(_cursor, "advertType");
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
    // As in the fixed readers, the `uniqueId` column is the source of PubGuid.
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
    final TemplatePage _item;
    // The page is created before any check, so even a query with none of these columns yields a
    // non-null TemplatePage holding only constructor defaults.
    _item = new TemplatePage();
    // Example: for a query selecting only `id` and `pageNum`, every other index is -1, so only
    // setId and setPageNum run and the remaining fields keep their constructor values.
    if (_cursorIndexOfLevel != -1) {
      final String _tmpLevel;
      if (_cursor.isNull(_cursorIndexOfLevel)) {
        _tmpLevel = null;
      } else {
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
      }
      _item.setLevel(_tmpLevel);
    }
    if (_cursorIndexOfSection != -1) {
      final String _tmpSection;
      if (_cursor.isNull(_cursorIndexOfSection)) {
        _tmpSection = null;
      } else {
        _tmpSection = _cursor.getString(_cursorIndexOfSection);
      }
      _item.setSection(_tmpSection);
    }
    // The converted columns follow the same -1 guard; when the column is present, a NULL value
    // still reaches the converter as null.
    if (_cursorIndexOfArticles != -1) {
      final String _tmp;
      if (_cursor.isNull(_cursorIndexOfArticles)) {
        _tmp = null;
      } else {
        _tmp = _cursor.getString(_cursorIndexOfArticles);
      }
      _item.setArticles(Converters.fromStringToTemplateArticleStubsList(_tmp));
    }
    if (_cursorIndexOfAdverts != -1) {
      final String _tmp_1;
      if (_cursor.isNull(_cursorIndexOfAdverts)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = _cursor.getString(_cursorIndexOfAdverts);
      }
      _item.setAdverts(Converters.fromStringToTemplateAdvertList(_tmp_1));
    }
    // A boolean column that is present is read without a null test, so a NULL there reads as
    // whatever getInt returns, compared with 0.
    if (_cursorIndexOfIsFullPage != -1) {
      final boolean _tmpIsFullPage;
      final int _tmp_2;
      _tmp_2 = _cursor.getInt(_cursorIndexOfIsFullPage);
      _tmpIsFullPage = _tmp_2 != 0;
      _item.setFullPage(_tmpIsFullPage);
    }
    if (_cursorIndexOfPlatformId != -1) {
      final int _tmpPlatformId;
      _tmpPlatformId = _cursor.getInt(_cursorIndexOfPlatformId);
      _item.setPlatformId(_tmpPlatformId);
    }
    if (_cursorIndexOfOriginalTemplateName != -1) {
      final String _tmpOriginalTemplateName;
      if (_cursor.isNull(_cursorIndexOfOriginalTemplateName)) {
        _tmpOriginalTemplateName = null;
      } else {
        _tmpOriginalTemplateName = _cursor.getString(_cursorIndexOfOriginalTemplateName);
      }
      _item.setOriginalTemplateName(_tmpOriginalTemplateName);
    }
    if (_cursorIndexOfTemplateName != -1) {
      final String _tmpTemplateName;
      if (_cursor.isNull(_cursorIndexOfTemplateName)) {
        _tmpTemplateName = null;
      } else {
        _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
      }
      _item.setTemplateName(_tmpTemplateName);
    }
    if (_cursorIndexOfSectionColour != -1) {
      final String _tmpSectionColour;
      if (_cursor.isNull(_cursorIndexOfSectionColour)) {
        _tmpSectionColour = null;
      } else {
        _tmpSectionColour = _cursor.getString(_cursorIndexOfSectionColour);
      }
      _item.setSectionColour(_tmpSectionColour);
    }
    if (_cursorIndexOfOrderBy != -1) {
      final int _tmpOrderBy;
      _tmpOrderBy = _cursor.getInt(_cursorIndexOfOrderBy);
      _item.setOrderBy(_tmpOrderBy);
    }
    if (_cursorIndexOfIsSectionPage != -1) {
      final String _tmp_3;
      if (_cursor.isNull(_cursorIndexOfIsSectionPage)) {
        _tmp_3 = null;
      } else {
        _tmp_3 = _cursor.getString(_cursorIndexOfIsSectionPage);
      }
      _item.setIsSectionPage(Converters.fromStringToSectionEnum(_tmp_3));
    }
    if (_cursorIndexOfPuzzles != -1) {
      final String _tmp_4;
      if (_cursor.isNull(_cursorIndexOfPuzzles)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = _cursor.getString(_cursorIndexOfPuzzles);
      }
      _item.setPuzzles(Converters.fromStringToTemplatePuzzleList(_tmp_4));
    }
    if (_cursorIndexOfHyperlinks != -1) {
      final List<String> _tmpHyperlinks;
      final String _tmp_5;
      if (_cursor.isNull(_cursorIndexOfHyperlinks)) {
        _tmp_5 = null;
      } else {
        _tmp_5 = _cursor.getString(_cursorIndexOfHyperlinks);
      }
      _tmpHyperlinks = Converters.fromStringToList(_tmp_5);
      _item.setHyperlinks(_tmpHyperlinks);
    }
    if (_cursorIndexOfAppendToUrl != -1) {
      final String _tmpAppendToUrl;
      if (_cursor.isNull(_cursorIndexOfAppendToUrl)) {
        _tmpAppendToUrl = null;
      } else {
        _tmpAppendToUrl = _cursor.getString(_cursorIndexOfAppendToUrl);
      }
      _item.setAppendToUrl(_tmpAppendToUrl);
    }
    if (_cursorIndexOfExternal != -1) {
      final boolean _tmpExternal;
      final int _tmp_6;
      _tmp_6 = _cursor.getInt(_cursorIndexOfExternal);
      _tmpExternal = _tmp_6 != 0;
      _item.setExternal(_tmpExternal);
    }
    if (_cursorIndexOfInteractive != -1) {
      final boolean _tmpInteractive;
      final int _tmp_7;
      _tmp_7 = _cursor.getInt(_cursorIndexOfInteractive);
      _tmpInteractive = _tmp_7 != 0;
      _item.setInteractive(_tmpInteractive);
    }
    if (_cursorIndexOfDisableDoubleTap != -1) {
      final boolean _tmpDisableDoubleTap;
      final int _tmp_8;
      _tmp_8 = _cursor.getInt(_cursorIndexOfDisableDoubleTap);
      _tmpDisableDoubleTap = _tmp_8 != 0;
      _item.setDisableDoubleTap(_tmpDisableDoubleTap);
    }
    if (_cursorIndexOfDisableLoadInAdvance != -1) {
      final boolean _tmpDisableLoadInAdvance;
      final int _tmp_9;
      _tmp_9 = _cursor.getInt(_cursorIndexOfDisableLoadInAdvance);
      _tmpDisableLoadInAdvance = _tmp_9 != 0;
      _item.setDisableLoadInAdvance(_tmpDisableLoadInAdvance);
    }
    if (_cursorIndexOfPullout != -1) {
      final boolean _tmpPullout;
      final int _tmp_10;
      _tmp_10 = _cursor.getInt(_cursorIndexOfPullout);
      _tmpPullout = _tmp_10 != 0;
      _item.setPullout(_tmpPullout);
    }
    if (_cursorIndexOfIsPage0 != -1) {
      final boolean _tmpIsPage0;
      final int _tmp_11;
      _tmp_11 = _cursor.getInt(_cursorIndexOfIsPage0);
      _tmpIsPage0 = _tmp_11 != 0;
      _item.setPage0(_tmpIsPage0);
    }
    if (_cursorIndexOfAdvertType != -1) {
      final String _tmpAdvertType;
      if (_cursor.isNull(_cursorIndexOfAdvertType)) {
        _tmpAdvertType = null;
      } else {
        _tmpAdvertType = _cursor.getString(_cursorIndexOfAdvertType);
      }
      _item.setAdvertType(_tmpAdvertType);
    }
    if (_cursorIndexOfCustomUniqueId != -1) {
      final String _tmpCustomUniqueId;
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
    if (_cursorIndexOfLoadedSafely != -1) {
      final boolean _tmpLoadedSafely;
      final int _tmp_12;
      _tmp_12 = _cursor.getInt(_cursorIndexOfLoadedSafely);
      _tmpLoadedSafely = _tmp_12 != 0;
      _item.setLoadedSafely(_tmpLoadedSafely);
    }
    if (_cursorIndexOfMediaObjects != -1) {
      final String _tmp_13;
      if (_cursor.isNull(_cursorIndexOfMediaObjects)) {
        _tmp_13 = null;
      } else {
        _tmp_13 = _cursor.getString(_cursorIndexOfMediaObjects);
      }
      _item.setMediaObjects(Converters.fromStringToMediaObjectList(_tmp_13));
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
      final int _tmp_14;
      _tmp_14 = _cursor.getInt(_cursorIndexOfPreview);
      _tmpPreview = _tmp_14 != 0;
      _item.setPreview(_tmpPreview);
    }
    if (_cursorIndexOfSuggestDoublePageMode != -1) {
      final boolean _tmpSuggestDoublePageMode;
      final int _tmp_15;
      _tmp_15 = _cursor.getInt(_cursorIndexOfSuggestDoublePageMode);
      _tmpSuggestDoublePageMode = _tmp_15 != 0;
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
    // PubGuid is set only when the query returned a `uniqueId` column.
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
    // When a query omits `id`, the returned page has no id from the database, so passing it to
    // delete or replace would match no stored row.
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
      final int _tmp_16;
      _tmp_16 = _cursor.getInt(_cursorIndexOfIsBookmarked);
      _tmpIsBookmarked = _tmp_16 != 0;
      _item.setIsBookmarked(_tmpIsBookmarked);
    }
    if (_cursorIndexOfIsDownloaded != -1) {
      final boolean _tmpIsDownloaded;
      final int _tmp_17;
      _tmp_17 = _cursor.getInt(_cursorIndexOfIsDownloaded);
      _tmpIsDownloaded = _tmp_17 != 0;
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
      final int _tmp_18;
      _tmp_18 = _cursor.getInt(_cursorIndexOfIsFromZip);
      _tmpIsFromZip = _tmp_18 != 0;
      _item.setIsFromZip(_tmpIsFromZip);
    }
    if (_cursorIndexOfIsEncrypted != -1) {
      final boolean _tmpIsEncrypted;
      final int _tmp_19;
      _tmp_19 = _cursor.getInt(_cursorIndexOfIsEncrypted);
      _tmpIsEncrypted = _tmp_19 != 0;
      _item.setIsEncrypted(_tmpIsEncrypted);
    }
    // lastModified is restored with getLong only when present, keeping the 64-bit value.
    if (_cursorIndexOfLastModified != -1) {
      final long _tmpLastModified;
      _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
      _item.setLastModified(_tmpLastModified);
    }
    // The page is returned with its cursor untouched; moving and closing the cursor stay with the
    // caller.
    return _item;
  }
}
