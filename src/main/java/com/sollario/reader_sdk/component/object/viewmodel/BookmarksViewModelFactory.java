/*
 * Builds the bookmarks view model for a ViewModelProvider, passing in the application and content
 * manager held since construction.
 */
package com.sollario.reader_sdk.component.object.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.sollario.reader_sdk.component.content.IContentManager;

/**
 * Makes the bookmarks view model with the reader's content manager.
 */
public class BookmarksViewModelFactory implements ViewModelProvider.Factory {

    private final Application mApplication;
    private final IContentManager mContentManager;

    public BookmarksViewModelFactory(Application application, IContentManager contentManager) {
        mApplication = application;
        mContentManager = contentManager;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not checked: every request gets a new BookmarksViewModel, so this factory
        // must only be asked for that class or the unchecked cast fails at the caller.
        return (T) new BookmarksViewModel(mApplication, mContentManager);
    }
}
