package com.sollario.reader_sdk.component.content;

import android.app.Application;
import android.content.Context;

import com.sollario.reader_sdk.IReaderManager;

/**
 * The base of the reader's managers: the reader manager that owns them and the application.
 */
public abstract class BaseManager {

    protected IReaderManager mReaderManager;
    protected Context mApplication;

    public BaseManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
        if (readerManager != null) {
            Context context = readerManager.getApplicationContext();
            mApplication = context instanceof Application ? context : (context != null ? context.getApplicationContext() : null);
        }
    }
}
