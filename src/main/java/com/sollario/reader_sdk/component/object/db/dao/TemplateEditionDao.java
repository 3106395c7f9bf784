/*
 * Ties the page-collection DAO to TemplateEdition: lookups go through the inherited
 * PageCollectionDao methods, and getTableName reports "TemplateEdition".
 */
package com.sollario.reader_sdk.component.object.db.dao;

import androidx.lifecycle.LiveData;

import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;

public abstract class TemplateEditionDao
        extends PageCollectionDao<TemplateEdition> {
    private static final String TAG = "PS_TemplateEditionDao";

    /**
     * Delegates unchanged to PageCollectionDao, so a null or empty guid likewise adds no id
     * filter.
     */
    @Override
    public LiveData<TemplateEdition> getLiveEdition(String editionGuid) {
        return super.getLiveEdition(editionGuid);
    }

    @Override
    protected String getTableName() {
        return "TemplateEdition";
    }
}
