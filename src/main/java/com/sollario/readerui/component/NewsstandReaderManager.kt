package com.sollario.readerui.component

import android.app.Application
import com.sollario.reader_sdk.ReaderManager

/**
 * The reader core as the newsstand starts it when no SDK has started one.
 */
open class NewsstandReaderManager(application: Application?) : ReaderManager(application)
