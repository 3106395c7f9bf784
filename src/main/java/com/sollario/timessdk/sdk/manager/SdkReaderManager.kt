/*
 * ReaderManager subclass whose factory overrides supply this package's auto cleaner, bookmark,
 * security and tracking managers, each built with the reader manager passed in.
 */
package com.sollario.timessdk.sdk.manager

import android.app.Application
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.automation.IAutoCleaner
import com.sollario.reader_sdk.component.bookmarks.IBookmarkManager
import com.sollario.reader_sdk.component.security.ISecurityManager
import com.sollario.reader_sdk.component.tracking.ITrackingManager
import com.sollario.timessdk.sdk.manager.tracking.SdkTrackingManager

/**
 * SdkReaderManager
 * Usage: ReaderManager that supplies the SDK's own auto cleaner, bookmark,
 * security and tracking managers.
 */
open class SdkReaderManager(application: Application) : ReaderManager(application) {

    /**
     * The auto cleaner is SdkEditionManager, so edition cleanup follows its day-interval rules.
     */
    override fun getNewAutoCleaner(readerManager: IReaderManager?): IAutoCleaner = SdkEditionManager(readerManager)

    override fun getNewBookmarkManager(readerManager: IReaderManager?): IBookmarkManager = SdkBookmarkManager(readerManager)

    override fun getNewSecurityManager(readerManager: IReaderManager?): ISecurityManager = SdkSecurityManager(readerManager)

    override fun getNewTrackingManager(readerManager: IReaderManager?): ITrackingManager = SdkTrackingManager(readerManager)
}
