package com.sollario.psreadersdkcontainer.ui.fragment.library

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * The listener of a reader opened from the library: a reader that fails to open is reported.
 */
open class ItemClickedReaderLoadListener : ReaderLoadListener {
    override fun loaded() {
    }

    override fun failed(ex: ContentException?) {
        if (ex != null) ReaderManager.reportError(ex)
    }
}
