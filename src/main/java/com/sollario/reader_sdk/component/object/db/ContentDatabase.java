/*
 * Keeps one Room database for the process: it is built on the first initDb call and returned by
 * every later call, and it exposes one DAO per table. Room builds the generated
 * ContentDatabase_Impl from this abstract class. Before anyone gets the instance, initDb wires the
 * article DAO into the page DAO.
 */
package com.sollario.reader_sdk.component.object.db;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.sollario.reader_sdk.component.object.db.dao.CacheDao;
import com.sollario.reader_sdk.component.object.db.dao.PageZeroDao;
import com.sollario.reader_sdk.component.object.db.dao.PopupPageDao;
import com.sollario.reader_sdk.component.object.db.dao.ReaderEditionDao;
import com.sollario.reader_sdk.component.object.db.dao.ReaderPageDao;
import com.sollario.reader_sdk.component.object.db.dao.TemplateArticleDao;
import com.sollario.reader_sdk.component.object.db.dao.TemplateEditionDao;
import com.sollario.reader_sdk.component.object.db.dao.TemplatePageDao;
import com.sollario.reader_sdk.component.object.db.dao.TemplatePulloutDao;
import com.sollario.reader_sdk.component.object.db.dao.TemplateSectionDao;

/**
 * The reader's content database: editions, pages, template articles, sections and pullouts, and
 * the cache index. Its tables follow the generated DAOs (the DAO _Impl classes).
 */
public abstract class ContentDatabase extends RoomDatabase {

    /**
     * Null until initDb first runs, so getInstance returns null before then.
     */
    private static volatile ContentDatabase instance;
    private static final String DB_NAME = "contentDatabase.db";

    public static synchronized ContentDatabase initDb(final Context context) {
        if (instance == null) {
            // The application context is held rather than the caller's, so the database does not
            // keep a short-lived context alive. With fallbackToDestructiveMigration, a schema
            // version change that has no migration drops and rebuilds every table, losing the
            // stored content.
            instance = Room.databaseBuilder(context.getApplicationContext(), ContentDatabase.class, DB_NAME)
                    .fallbackToDestructiveMigration()
                    .build();
            // TemplatePageDao reads and deletes the pages' articles through the article DAO
            instance.templatePageDao().setArticleDao(instance.templateArticleDao());
        }
        // Later calls return the existing instance and ignore their context argument.
        return instance;
    }

    @Nullable
    static synchronized ContentDatabase getInstance() {
        return instance;
    }

    public abstract CacheDao cacheDao();

    public abstract PageZeroDao pageZeroDao();

    public abstract PopupPageDao popupPageDao();

    public abstract ReaderEditionDao readerEditionDao();

    public abstract ReaderPageDao readerPageDao();

    public abstract TemplateArticleDao templateArticleDao();

    public abstract TemplateEditionDao templateEditionDao();

    public abstract TemplatePageDao templatePageDao();

    public abstract TemplatePulloutDao templatePulloutDao();

    public abstract TemplateSectionDao templateSectionDao();
}
