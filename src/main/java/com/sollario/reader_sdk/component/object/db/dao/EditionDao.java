/*
 * Abstract DAO for DownloadEntry rows whose listing, lookup and delete queries are supplied by
 * subclasses.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.sollario.reader_sdk.component.object.content.DownloadEntry;

import java.util.List;

public abstract class EditionDao implements BaseDao<DownloadEntry> {

    private static final String TAG = "EditionDao";

    public abstract List<DownloadEntry> getDownloadEntries();

    public abstract LiveData<List<DownloadEntry>> getAllEntries();

    public LiveData<List<DownloadEntry>> getDistinctEntries()
    {
        // distinctUntilChanged suppresses emissions equal to the previous list, so observers skip
        // refreshes that change nothing.
        return Transformations.distinctUntilChanged(getAllEntries());
    }

    public abstract DownloadEntry getDownloadEntry(String editionGuid);

    public abstract DownloadEntry deleteDownloadEntry(String editionGuid);
}
