/*
 * Declares the handlers that reader menu choices go to: viewing pages, zones, sections, search,
 * archive, downloads and bookmarks, plus downloading, sharing, printing and bookmarking. Every
 * method takes the host Activity; all but two also take the edition's PageCollection, and six also
 * take the current BaseReaderPage.
 */
package com.sollario.reader_sdk.component.menu;

import android.app.Activity;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;

public interface IInteractionManager {
    void onViewPagesSelected(final Activity activity, final PageCollection pages);

    void onViewZonesSelected(final Activity activity, final PageCollection pages);

    /**
     * Besides the collection, this handler takes the current page, as do the page download, page
     * and edition share, print and bookmark handlers.
     */
    void onViewSectionsSelected(final Activity activity, final PageCollection pages, final BaseReaderPage currentPage);

    void onViewSearchSelected(final Activity activity, final PageCollection pages);

    void onViewArchiveSelected(final Activity activity, final PageCollection pages);

    void onDownloadPageSelected(final Activity activity, final PageCollection pages, final BaseReaderPage currentPage);

    /**
     * Takes only the Activity, like onViewBookmarksSelected, so it does not depend on the open
     * edition.
     */
    void onViewDownloadsSelected(final Activity activity);

    void onDownloadEditionSelected(final Activity activity, final PageCollection pages);

    void onSharePageSelected(final Activity activity, final PageCollection pages, final BaseReaderPage currentPage);

    void onShareEditionSelected(final Activity activity, final PageCollection pages, final BaseReaderPage currentPage);

    void onPrintPageSelected(final Activity activity, final PageCollection pages, final BaseReaderPage currentPage);

    void onBookmarkPageSelected(final Activity activity, final PageCollection pages, final BaseReaderPage currentPage);

    void onViewBookmarksSelected(final Activity activity);

    void onViewFeedMeSelected(final Activity activity, final PageCollection pages);

    void onViewFunBookSelected(final Activity activity, final PageCollection pages);
}
