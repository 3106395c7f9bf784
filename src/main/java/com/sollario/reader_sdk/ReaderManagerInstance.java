package com.sollario.reader_sdk;

import com.sollario.reader_sdk.component.object.content.ContentException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Holds the app's reader manager. {@link #init} starts it once, with the app's API key, and tells
 * the listener whether it started; later calls with it running answer at once.
 */
public class ReaderManagerInstance {

    private static final String TAG = "PS_ReaderManagerInstance";

    private static ReaderManager sInstance;

    public static ReaderManager getInstance() {
        return sInstance;
    }

    public static synchronized void init(final ReaderManager manager, String apiKey, final Function1<? super Boolean, Unit> listener) {
        if (sInstance != null && sInstance.isInitialized()) {
            if (listener != null) listener.invoke(true);
            return;
        }
        if (manager == null) {
            if (listener != null) listener.invoke(false);
            return;
        }
        sInstance = manager;
        manager.setApiKey(apiKey);
        try {
            manager.init(new ReaderManager.StartupListener() {
                @Override
                public void startupVerdict(boolean success) {
                    if (listener != null) listener.invoke(success);
                }
            });
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            if (listener != null) listener.invoke(false);
        }
    }
}
