/*
 * Ties the generic reader-page DAO to PageZero records by returning the table name "PageZero".
 */
package com.sollario.reader_sdk.component.object.db.dao;

import com.sollario.reader_sdk.component.object.content.PageZero;

/**
 * The PageZero table.
 */
public abstract class PageZeroDao extends BaseReaderPageDao<PageZero> {
    @Override
    protected String getTableName() {
        return "PageZero";
    }
}
