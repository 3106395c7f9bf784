/*
 * Ties the generic reader-page DAO to PopupPage records by returning the table name "PopupPage".
 */
package com.sollario.reader_sdk.component.object.db.dao;

import com.sollario.reader_sdk.component.object.content.PopupPage;

/**
 * The PopupPage table.
 */
public abstract class PopupPageDao extends BaseReaderPageDao<PopupPage> {
    @Override
    protected String getTableName() {
        return "PopupPage";
    }
}
