/*
 * Adds edition lookups to BaseContentDao for any PageCollection subtype by turning arguments into
 * a column-to-value map and passing it to the inherited getListSelection and getSelection or their
 * LiveData forms. Null or empty arguments are left out of the map. The lookups of a pub guid and
 * of a popup-list URL by edition guid are left abstract for each subclass.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.sollario.reader_sdk.component.object.content.PageCollection;

import java.util.HashMap;
import java.util.List;

public abstract class PageCollectionDao<T extends PageCollection> extends BaseContentDao<T> {
    private static final String TAG = "PS_PageCollectionDao";

    public abstract String getPubGuidForEditionGuid(final String editionGuid);

    public abstract String getPopupListUrlForEditionGuid(final String editionGuid);

    public List<T> getEditions(final List<String> ids) {
        return getEditions(ids, null);
    }

    /**
     * Maps "id" to the whole list and "isDownloaded" to the flag; a null argument adds no key, so
     * getEditions(null, null) passes an empty map while getEditions() passes null itself.
     */
    public List<T> getEditions(final List<String> ids, Boolean isDownloaded) {
        HashMap<String, Object> where = new HashMap<>();

        if (ids != null) {
            where.put("id", ids);
        }
        if (isDownloaded != null) {
            where.put("isDownloaded", isDownloaded);
        }

        return this.getListSelection(where);
    }

    public List<T> getEditions(boolean isDownloaded) {
        return getEditions(null, isDownloaded);
    }

    public List<T> getEditions() {
        return getListSelection(null);
    }

    /**
     * A null or empty guid adds no "id" key, so getSelection receives an empty map.
     */
    public T getEdition(final String editionGuid) {
        HashMap<String, Object> where = new HashMap<>();
        if(!TextUtils.isEmpty(editionGuid)) {
            where.put("id", editionGuid);
        }
        return getSelection(where);
    }

    public LiveData<List<T>> getLiveAllEditions() {
        // Passes no filter map and "pageNum" as the second argument.
        return getLiveListSelection(null, "pageNum");
    }

    public LiveData<T> getLiveEdition(final String editionGuid) {
        HashMap<String, Object> where = new HashMap<>();
        if(!TextUtils.isEmpty(editionGuid)) {
            where.put("id", editionGuid);
        }
        return getLiveSelection(where);
    }
}
