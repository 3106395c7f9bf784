package com.sollario.timessdk.sdk.manager

import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.bookmarks.PSBookmarkManager

/**
 * The SDK's bookmark manager: the reader's own, made by SdkReaderManager.
 */
open class SdkBookmarkManager(readerManager: IReaderManager?) : PSBookmarkManager(readerManager)
