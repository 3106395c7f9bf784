/*
 * Declares the bookmark operations: adding, removing or toggling one page's bookmark together with
 * its edition, removing several pages in one call, and listing every bookmarked page, optionally
 * narrowed by ContentOptions. The callbacks are in-projected, so a listener typed for a supertype
 * of BaseReaderPage also fits.
 */
package com.sollario.reader_sdk.component.bookmarks

import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.PageCollection

/**
 * Bookmarks: pages kept by the user, stored with their edition.
 */
@JvmSuppressWildcards
interface IBookmarkManager {
    fun addBookmark(page: BaseReaderPage?, edition: PageCollection?, async: Boolean, callback: IContentManager.IContentListener<in BaseReaderPage>?)

    fun removeBookmark(page: BaseReaderPage?, edition: PageCollection?, async: Boolean, callback: IContentManager.IContentListener<in BaseReaderPage>?)

    /**
     * Removes the bookmark when isBookmarked, adds it otherwise.
     */
    fun toggleBookmark(page: BaseReaderPage?, edition: PageCollection?, isBookmarked: Boolean, callback: IContentManager.IContentListener<in BaseReaderPage>?)

    /**
     * A single callback reports the whole batch as one list, not one call per page.
     */
    fun removeBookmarks(pages: List<BaseReaderPage>?, edition: PageCollection?, async: Boolean, callback: IContentManager.IContentListListener<in List<BaseReaderPage>>?)

    fun getAllBookmarks(callback: IContentManager.IContentListListener<in List<BaseReaderPage>>?)

    fun getAllBookmarks(options: ContentOptions?, callback: IContentManager.IContentListListener<in List<BaseReaderPage>>?)
}
