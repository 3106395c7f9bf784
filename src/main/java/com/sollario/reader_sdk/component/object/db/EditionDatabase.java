/*
 * Room database that keeps DownloadEntry rows in editionDatabase.db, with Converters handling the
 * columns that are not primitives. One instance is held in a static field: initDb builds it on
 * first use, create always builds and replaces it, and getInstance only returns what is held,
 * which may be null. Four hand-written migrations take the schema from version 1 to 5. They
 * rebuild the DownloadEntry table and rewrite stored JSON text in the state and options columns.
 */
package com.sollario.reader_sdk.component.object.db;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sollario.reader_sdk.component.object.db.dao.EditionDao;

/**
 * Room checks the schema against this version, so any change to DownloadEntry's columns needs a
 * higher version and a matching Migration passed in create. exportSchema is false, so no schema
 * file is written.
 */
@Database(entities = {com.sollario.reader_sdk.component.object.content.DownloadEntry.class}, exportSchema = false, version = 5)
@TypeConverters({Converters.class})
public abstract class EditionDatabase extends RoomDatabase {

    // Written by create, which is not synchronized, and read under the class lock by getInstance
    // and initDb.
    private static volatile EditionDatabase instance;
    private static final String DB_NAME = "editionDatabase.db";

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Cursor c = database.query("SELECT * FROM DownloadEntry");

            // A version-1 table has exactly three columns, which SELECT * maps onto editionGuid,
            // state and timestamp, leaving options and zipLocation NULL. A table of any other
            // shape skips the rebuild.
            if(c != null && c.getColumnCount() == 3) {//if migrating from version 1 of db
                database.execSQL("BEGIN TRANSACTION;");
                // Create the new table
                database.execSQL("CREATE TABLE IF NOT EXISTS `DownloadEntry_new` (`editionGuid` TEXT NOT NULL, `state` TEXT, `timestamp` INTEGER NOT NULL, `options` TEXT, `zipLocation` TEXT, PRIMARY KEY(`editionGuid`))");
                // Copy the data
                database.execSQL("INSERT INTO DownloadEntry_new (editionGuid, state, timestamp) SELECT * FROM `DownloadEntry`");
                // The new table is renamed into place only after the copy, and the old one is
                // dropped last, so the data exists in one table or the other at every step.
                database.execSQL("ALTER TABLE `DownloadEntry` RENAME TO `DownloadEntry_old`");
                database.execSQL("ALTER TABLE `DownloadEntry_new` RENAME TO `DownloadEntry`");
                database.execSQL("DROP TABLE IF EXISTS `DownloadEntry_old`");
                database.execSQL("COMMIT;");
            }
            if(c != null) c.close();
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Rebuilds the table with the same layout. INSERT … SELECT * copies by column
            // position, so the old table must already have these five columns in this order.
            database.execSQL("BEGIN TRANSACTION;");
            // Create the new table
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `DownloadEntry_new` (`editionGuid` TEXT NOT NULL, `state` TEXT, `timestamp` INTEGER NOT NULL, `options` TEXT, `zipLocation` TEXT, PRIMARY KEY(`editionGuid`))");
            // Copy the data
            database.execSQL(
                    "INSERT INTO `DownloadEntry_new` SELECT * FROM `DownloadEntry`");
            // Move the old table aside
            database.execSQL("ALTER TABLE `DownloadEntry` RENAME TO `DownloadEntry_old`");
            // Change the table name to the correct one
            database.execSQL("ALTER TABLE `DownloadEntry_new` RENAME TO `DownloadEntry`");
            // Drop the old table
            database.execSQL("DROP TABLE IF EXISTS `DownloadEntry_old`");
            database.execSQL("COMMIT;");
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // state holds Gson JSON text, so stored values carry their double quotes; only rows
            // whose state is exactly the quoted SUCCESS are changed.
            database.execSQL("BEGIN TRANSACTION;");
            // Update state value to 'COMPLETED' from 'SUCCESS'
            database.execSQL("UPDATE `DownloadEntry` SET state='\"COMPLETED\"' WHERE state='\"SUCCESS\"' ");
            database.execSQL("COMMIT;");
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Cursor c = null;
            try {
                c = database.query("SELECT * FROM DownloadEntry");
                // An empty table skips the transaction and the row loop entirely.
                if(c != null && c.getCount() > 0) {
                    database.execSQL("BEGIN TRANSACTION;");
                    int optionsColumn = c.getColumnIndex("options");
                    int editionGuidColumn = c.getColumnIndex("editionGuid");
                    while (c.moveToNext()) {
                        String originalContentOptions = c.getString(optionsColumn);
                        // Rows with NULL options are left unchanged.
                        if(originalContentOptions == null) continue;
                        // Point stored options at the renamed popup reader class
                        String newContentOptions = originalContentOptions.replace("com.sollario.reader_sdk.fragment.reader.PSPopupsReader", "com.sollario.reader_sdk.fragment.reader.PSPopupReader");
                        // Bound parameters carry the rewritten JSON, so quotes inside it need no
                        // escaping.
                        database.execSQL("UPDATE `DownloadEntry` SET options=? WHERE editionGuid=?", new Object[]{newContentOptions, c.getString(editionGuidColumn)});
                    }
                    database.execSQL("COMMIT;");
                }
            } catch (Throwable tx){
                tx.printStackTrace();
            } finally {
                if(c != null) c.close();
            }
        }
    };


    public static EditionDatabase create(final Context context) {
        // Builds a new database object on every call and replaces the held one without checking
        // it. Room opens the file only on first access, not here.
        instance = Room.databaseBuilder(context, EditionDatabase.class, DB_NAME).addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5).build();
        return instance;
    }

    /**
     *
     * @return held instance of object
     */
    @Nullable
    static synchronized EditionDatabase getInstance() {
        return instance;
    }
    /**
     * Called to return an initiated instance of an EditionDatabase object.
     * Will create a new instance, if required.
     *
     * @return initialised EditionDatabase object
     */
    @Nullable
    public static synchronized EditionDatabase initDb(final Context context){
        // Runs under the class lock, so concurrent first calls through initDb build a single
        // instance.
        if(instance == null) create(context);
        return instance;
    }

    public abstract EditionDao editionDao();

}
