/*
 * Serves bookmarked pages as LiveData by passing each query straight to the injected
 * IContentManager, with true as the last argument of every page-list call, and writes edited pages
 * back through the same manager. Instances are meant to come from create, which scopes them to an
 * activity and builds them with the given factory.
 */
package com.sollario.reader_sdk.component.object.viewmodel;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.util.List;

public class BookmarksViewModel extends AndroidViewModel
{

    /**
     * ViewModelProviders keeps one instance per activity, so repeated calls with the same activity
     * return the same object and the factory only runs when none exists yet.
     */
    public static BookmarksViewModel create(AppCompatActivity activity, BookmarksViewModelFactory factory) {
        return ViewModelProviders
                .of(activity, factory)
                .get(BookmarksViewModel.class);
    }

    /**
     * Set once by the constructor; every query and update below goes through it.
     */
    private IContentManager mContentManager;

    public BookmarksViewModel(Application application, IContentManager contentManager) {
        super(application);

        mContentManager = contentManager;
    }

    public LiveData<List<BaseReaderPage>> getLiveBookmarks()
    {
        return mContentManager.getLivePageListFromDb(true);
    }

    public LiveData<List<BaseReaderPage>> getLiveBookmarksForEdition(ReaderEdition releasedEdition, String pageGUID){
        // releasedEdition must not be null, because its id is read before the manager is called.
        return mContentManager.getLivePageListFromDb(releasedEdition.getId(), pageGUID, true);
    }

    public LiveData<List<BaseReaderPage>> getLiveBookmarksForEdition(String editionGuids, String pageGUID) {

        return mContentManager.getLivePageListFromDb(editionGuids, pageGUID, true);
    }

    public LiveData<List<BaseReaderPage>> getLiveBookmarksForEditionGuid(String editionGuids) {

        return mContentManager.getLivePageListFromDb(editionGuids, true);
    }

    public LiveData<List<BaseReaderPage>> getLiveBookmarksForPageType(String pageType)
    {
        return mContentManager.getLivePageListFromDb2(pageType,true);
    }



    public void update(BaseReaderPage bookmark)
    {
        mContentManager.updatePage(bookmark, null);
    }
}
