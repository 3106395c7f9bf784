/*
 * Ties the generic reader-page DAO to ReaderPage records, naming its table "ReaderPage" through
 * getTableName.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import com.sollario.reader_sdk.component.object.content.ReaderPage;

/**
 * The ReaderPage table.
 */
public abstract class ReaderPageDao extends BaseReaderPageDao<ReaderPage> {
    @Override
    protected String getTableName() {
        return "ReaderPage";
    }
}
