/*
 * Ties the page-collection DAO to ReaderEdition records, naming its table "ReaderEdition" through
 * getTableName.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import com.sollario.reader_sdk.component.object.content.ReaderEdition;

/**
 * The ReaderEdition table.
 */
public abstract class ReaderEditionDao extends PageCollectionDao<ReaderEdition> {
    @Override
    protected String getTableName() {
        return "ReaderEdition";
    }
}
