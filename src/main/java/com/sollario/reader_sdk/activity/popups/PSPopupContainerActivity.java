/*
 * Reuses the whole flow of the reader container and changes only the fallback fragment: the class
 * manager's popups class, or PSPopupReader when there is no reader manager. A fragment class given
 * in the content options still takes precedence.
 */
package com.sollario.reader_sdk.activity.popups;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;
import com.sollario.reader_sdk.fragment.reader.PSPopupReader;

/**
 * The activity of an edition's articles: shows the class manager's popups fragment.
 */
public class PSPopupContainerActivity extends PSReaderContainerActivity {

    @Override
    protected Class<?> defaultFragmentClass() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        return readerManager != null ? readerManager.getClassManager().getPopupsClass() : PSPopupReader.class;
    }
}
