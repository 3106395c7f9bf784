/*
 * Stores and queries reader pages of type T by building column-to-value filter maps and passing
 * them to the inherited getSelection, getListSelection, getLiveSelection, getLiveListSelection and
 * deleteSelection helpers. Each lookup overload funnels into one full-argument version for its
 * return shape, passing null or -1 for the filters it leaves out. Null or empty strings and page
 * numbers of zero or below are dropped from the map, so they mean "any". Writes go through
 * upsertPage, which inserts first and falls back to replace or merge. Every write catches any
 * Throwable and reports it through ReaderManager.reportError instead of throwing.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.livedata.DistinctLiveData;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseReaderPageDao<T extends BaseReaderPage> extends BaseContentDao<T> {

    /**
     * Used both as the log tag and as the message of each reported ContentException.
     */
    private static final String TAG = "PS_" + BaseReaderPageDao.class.getSimpleName();

    /**
     * Each page goes through upsertPage, which reports its own failures, so one bad page does not
     * stop the rest; the outer catch covers failures of the loop itself, such as a null list.
     */
    public void insertPages(List<? extends T> pages) {
        try {
            for (T page : pages) {
                upsertPage(page);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    public void upsertPage(T basePage)
    {
        try
        {
            //If we fail inserting the entry, just update the contents
            if(insert(basePage) == -1)
            {
                T updatePage = null;

                //Replace it if it has content, otherwise merge with existing entry and replace
                if (!basePage.hasContent()) {
                    T pageInDb = getPage(basePage.getEditionGuid(), basePage.getPageType(), basePage.getId());
                    // Nothing is written when no stored row matches or when the stored row already
                    // equals the incoming page.
                    if (pageInDb != null && !pageInDb.equals(basePage))
                    {
                        // mergeWith is called on the stored page, so the stored object, now
                        // holding both sets of data, is the one that replaces the row.
                        pageInDb.mergeWith(basePage);
                        //Merging so we have everything from our downloaded entry as well as the new entry
                        updatePage = pageInDb;
                    }
                }
                else
                {
                    //Has content so just overwrite everything with the latest entry
                    updatePage = basePage;
                }

                // updatePage stays null in the no-match or equal case, so replace is skipped.
                if(updatePage != null) {
                    replace(updatePage);
                }
            }
            else
            {
                Log.d(TAG, "upsertPage: insert "+basePage.getPageType()+", "+basePage.getId());
            }
        }
        catch (Throwable t)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    public void deletePages(final String editionGuid, final String pageType, final String pageId, final int pageNum)
    {
        try
        {
            // The filter rules are the same as in getPage: empty strings and a pageNum of zero or
            // below add no condition, so deletePages("e1", null, null, 0) builds only
            // {editionGuid: e1} against this DAO's table.
            Map<String, Object> whereQuery = new HashMap<>();
            if(!TextUtils.isEmpty(editionGuid))
                whereQuery.put("editionGuid", editionGuid);
            if(!TextUtils.isEmpty(pageType))
                whereQuery.put("pageType", pageType);
            if(!TextUtils.isEmpty(pageId))
                whereQuery.put("id", pageId);
            if(pageNum > 0)
                whereQuery.put("pageNum", pageNum);

            deleteSelection(getTableName(), whereQuery);
        }
        catch (Throwable t)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    //#region Get pages from the Database
    public T getPage(final String pageId)
    {
        // A null editionGuid with a String pageId resolves to getPage(String, String), so the
        // lookup is by id alone.
        return getPage(null, pageId);
    }

    public T getPage(final String editionGuid, final int pageNum)
    {
        // Example: getPage("e1", 3) becomes getPage("e1", null, null, 3), which builds the filter
        // {editionGuid: e1, pageNum: 3}.
        return getPage(editionGuid, null, pageNum);
    }

    public T getPage(final String editionGuid, final String pageId)
    {
        // -1 fails the pageNum > 0 check, so it means no page-number condition.
        return getPage(editionGuid, null, pageId, -1);
    }

    public T getPage(final String editionGuid, final String pageType, final int pageNum)
    {
        return getPage(editionGuid, pageType, null, pageNum);
    }

    public T getPage(final String editionGuid, final String pageType, final String pageId)
    {
        return getPage(editionGuid, pageType, pageId, -1);
    }

    public T getPage(final String editionGuid, final String pageType, final String pageId, final int pageNum)
    {
        final Map<String, Object> whereQuery = new HashMap<>();
        if(!TextUtils.isEmpty(editionGuid))
            whereQuery.put("editionGuid", editionGuid);
        if(!TextUtils.isEmpty(pageType))
            whereQuery.put("pageType", pageType);
        if(!TextUtils.isEmpty(pageId))
            whereQuery.put("id", pageId);
        if(pageNum > 0)
            whereQuery.put("pageNum", pageNum);

        // Returns a single T; which row comes back when several match is decided by getSelection.
        return getSelection(whereQuery);
    }

    public LiveData<T> getLivePage(final String pageId)
    {
        return getLivePage(null, null, pageId);
    }

    public LiveData<T> getLivePage(final String editionGuid, final int pageNum)
    {
        return getLivePage(editionGuid, null, pageNum);
    }

    public LiveData<T> getLivePage(final String editionGuid, final String pageType)
    {
        return getLivePage(editionGuid, pageType, null);
    }

    public LiveData<T> getLivePage(final String editionGuid, final String pageType, final int pageNum)
    {
        return getLivePage(editionGuid, pageType, null, pageNum);
    }

    public LiveData<T> getLivePage(final String editionGuid, final String pageType, final String pageId)
    {
        return getLivePage(editionGuid, pageType, pageId, -1);
    }

    public LiveData<T> getLivePage(final String editionGuid, final String pageType, final String pageId, final int pageNum)
    {
        // Builds the same filter as getPage but returns a LiveData from getLiveSelection rather
        // than a one-off value.
        final Map<String, Object> whereQuery = new HashMap<>();
        if(!TextUtils.isEmpty(editionGuid))
            whereQuery.put("editionGuid", editionGuid);
        if(!TextUtils.isEmpty(pageType))
            whereQuery.put("pageType", pageType);
        if(!TextUtils.isEmpty(pageId))
            whereQuery.put("id", pageId);
        if(pageNum > 0)
            whereQuery.put("pageNum", pageNum);

        return getLiveSelection(whereQuery);
    }

    public List<T> getFirstPages(final List<String> editionGuids, final String pageType)
    {
        // Page number 1 is treated as the first page of each edition.
        return getPages(editionGuids, pageType, 1);
    }

    public List<T> getPages(final List<String> editionGuids, final String pageType, final int pageNum)
    {
        final Map<String, Object> whereQuery = new HashMap<>();
        // The whole list is stored as the editionGuid value; a null list adds no edition
        // condition, while an empty list is still added.
        if(editionGuids != null)
            whereQuery.put("editionGuid", editionGuids);
        if(!TextUtils.isEmpty(pageType))
            whereQuery.put("pageType", pageType);
        if(pageNum > 0)
            whereQuery.put("pageNum", pageNum);

        return getListSelection(whereQuery);
    }

    public LiveData<List<T>> getLivePages(boolean isBookmarked)
    {
        return getLivePages(null, isBookmarked);
    }

    public LiveData<List<T>> getLivePagesOfType(String pageType, boolean isBookmarked)
    {
        return getLivePages(null, pageType, isBookmarked);
    }

    public LiveData<List<T>> getLivePages(String editionGuid, boolean isBookmarked)
    {
        return getLivePages(editionGuid, null, isBookmarked);
    }

    public LiveData<List<T>> getLivePages(String editionGuid, String pageType, boolean isBookmarked)
    {
        final Map<String, Object> whereQuery = new HashMap<>();
        if(!TextUtils.isEmpty(editionGuid))
            whereQuery.put("editionGuid", editionGuid);
        if(!TextUtils.isEmpty(pageType))
            whereQuery.put("pageType", pageType);
        // isBookmarked is always added, so these overloads cannot ignore the bookmark flag;
        // results are ordered by pageNum.
        whereQuery.put("isBookmarked", isBookmarked);

        return getLiveListSelection(whereQuery, "pageNum");
    }

    public LiveData<List<T>> getLivePages(String editionGuid)
    {
        return getLivePages(editionGuid, null);
    }

    public LiveData<List<T>> getLivePages(String editionGuid, String pageType)
    {
        final Map<String, Object> whereQuery = new HashMap<>();
        if(!TextUtils.isEmpty(editionGuid))
            whereQuery.put("editionGuid", editionGuid);
        if(!TextUtils.isEmpty(pageType))
            whereQuery.put("pageType", pageType);

        return getLiveListSelection(whereQuery, "pageNum");
    }

    public List<T> getPages(final String editionGuid, final boolean isBookmarked)
    {
        return getPages(editionGuid, null, isBookmarked);
    }

    public List<T> getPages(final String editionGuid)
    {
        return getPages(editionGuid, null);
    }

    public List<T> getPages(final String editionGuid, final String pageType)
    {
        final Map<String, Object> whereQuery = new HashMap<>();

        if(!TextUtils.isEmpty(editionGuid))
            whereQuery.put("editionGuid", editionGuid);
        if(!TextUtils.isEmpty(pageType))
            whereQuery.put("pageType", pageType);

        return getListSelection(whereQuery, "pageNum");
    }

    /**
     * Named differently for the same reason as getLivePagesOfType: getPages(String, boolean) already
     * takes an editionGuid.
     */
    public List<T> getPagesOfType(String pageType, boolean isBookmarked)
    {
        return getPages(null, pageType, isBookmarked);
    }

    public List<T> getPages(final String editionGuid, final String pageType, final boolean isBookmarked)
    {
        final Map<String, Object> whereQuery = new HashMap<>();

        if(!TextUtils.isEmpty(editionGuid))
            whereQuery.put("editionGuid", editionGuid);
        if(!TextUtils.isEmpty(pageType))
            whereQuery.put("pageType", pageType);
        whereQuery.put("isBookmarked", isBookmarked);

        return getListSelection(whereQuery, "pageNum");
    }

    public List<LiveData<T>> getDistinctPages(final String editionGuid, final String pageType)
    {
        // Builds one observable for each page that exists at call time; pages added later are not
        // in the returned list.
        final List<LiveData<T>> allEditionPages = new ArrayList<>();
        for(final T page : getPages(editionGuid, pageType))
        {
            DistinctLiveData<T> distinctLiveData = new DistinctLiveData<T>() {
                @Override
                protected boolean equals(T newObj, T lastObj) {
                    // A null new value never counts as equal; otherwise equality follows T.equals
                    // against the last value.
                    return newObj != null && newObj.equals(lastObj);
                }

                @Override
                protected LiveData<T> load() {
                    // Each observable re-queries by its own page id under the same edition and
                    // type filters, so it follows changes to that one row.
                    return BaseReaderPageDao.this.getLivePage(editionGuid, pageType, page.getId());
                }
            };

            allEditionPages.add(distinctLiveData.asLiveData());
        }
        return allEditionPages;
    }

    public List<T> getPages(final List<String> pageIds)
    {
        return getPages(pageIds, null);
    }

    public List<T> getPages(final List<String> pageIds, String pageType)
    {
        // A LinkedHashMap keeps pageType ahead of id in iteration order, whereas the other methods
        // use a HashMap with no fixed order.
        final Map<String, Object> whereQuery = new LinkedHashMap<>();
        if(!TextUtils.isEmpty(pageType))
            whereQuery.put("pageType", pageType);
        // A null or empty id list adds no id condition, so the call is not narrowed to any ids.
        if(pageIds != null && !pageIds.isEmpty())
            whereQuery.put("id", pageIds);

        return getListSelection(whereQuery, "pageNum");
    }

    public List<T> getDownloadedPages(final String editionGuid, final boolean isDownloaded)
    {
        final Map<String, Object> whereQuery = new HashMap<>();
        if(!TextUtils.isEmpty(editionGuid))
            whereQuery.put("editionGuid", editionGuid);
        // isDownloaded is always set, so passing false selects pages not yet downloaded rather
        // than all pages.
        whereQuery.put("isDownloaded", isDownloaded);

        return getListSelection(whereQuery, "pageNum");
    }

    public List<T> getDownloadedPages(final boolean isDownloaded)
    {
        return getDownloadedPages(null, isDownloaded);
    }

    public List<T> getPages(final boolean isBookmarked)
    {
        // Both nulls resolve to the String, String, boolean overload, giving bookmark-filtered
        // pages across all editions and types.
        return getPages(null, null, isBookmarked);
    }
    //#endregion
}
