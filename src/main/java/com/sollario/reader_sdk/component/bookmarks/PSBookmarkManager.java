/*
 * Marks pages as bookmarked or not and lists the bookmarks. Writes go through the reader's content
 * manager, and reads go through the content database's DAOs. Every change passes through
 * setBookmarked, which sets the page flag, stores the edition when adding, and saves the page with
 * updatePage. Only after that save succeeds does it send the action and call the callback.
 * removeBookmarks runs setBookmarked for each page and counts the answers down to one list, and
 * toggleBookmark picks the direction from the page itself. Work runs on PSThreadManager's pool
 * when async is asked for; getAllBookmarks always runs there and posts its answer to the UI
 * thread.
 */
package com.sollario.reader_sdk.component.bookmarks;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.db.ContentDatabase;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Bookmarks are pages stored with isBookmarked set, beside their edition (which is stored too, so
 * the library can name it). Adding or removing one tells the reader through BOOKMARK_ADDED and
 * BOOKMARK_REMOVED (with PAGE_GUID and EDITION_GUID).
 */
public class PSBookmarkManager extends BaseManager implements IBookmarkManager {

    private static final String TAG = "PS_PSBookmarkManager";

    public PSBookmarkManager(IReaderManager readerManager) {
        super(readerManager);
    }

    /**
     * Opened through initDb with the application context on each read.
     */
    private ContentDatabase db() {
        return ContentDatabase.initDb(mApplication);
    }

    /**
     * Does nothing when the reader manager or its action manager is missing. PAGE_NUM is always
     * sent; EDITION_GUID is sent only when the page has one.
     */
    private void notifyChange(BaseReaderPage page, boolean added) {
        if (mReaderManager == null || mReaderManager.getActionManager() == null) return;
        Action action = new Action(added ? Action.ActionName.BOOKMARK_ADDED : Action.ActionName.BOOKMARK_REMOVED, TAG);
        action.addParam(Action.ActionParam.PAGE_GUID, page.getId());
        if (page.getEditionGuid() != null) action.addParam(Action.ActionParam.EDITION_GUID, page.getEditionGuid());
        action.addParam(Action.ActionParam.PAGE_NUM, page.getPageNum());
        mReaderManager.getActionManager().notify(action);
    }

    /**
     * Shared by every write. A null page fails at once on the caller's thread with FILE_NOT_FOUND,
     * before any work is queued.
     */
    private void setBookmarked(final BaseReaderPage page, final PageCollection edition, final boolean bookmarked, boolean async,
                               final IContentManager.IContentListener<? super BaseReaderPage> callback) {
        if (page == null) {
            if (callback != null) callback.failed(new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG));
            return;
        }
        Runnable work = new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is set on the caller's own object before saving, so it stays
                    // changed even when updatePage later fails.
                    page.setIsBookmarked(bookmarked);
                    // Only adding stores the edition. Its result is not waited for, and removing
                    // leaves the edition row alone.
                    if (edition != null && bookmarked) {
                        mReaderManager.getContentManager().insertEdition(edition, null);
                    }
                    // The action and the callback both follow a successful save, so listeners
                    // never hear of a change that was not written. The callback receives the same
                    // page object that was passed in.
                    mReaderManager.getContentManager().updatePage(page, new IContentManager.IContentListener<BaseReaderPage>() {
                        @Override
                        public void deliverContent(BaseReaderPage content) {
                            notifyChange(page, bookmarked);
                            if (callback != null) callback.deliverContent(page);
                        }

                        @Override
                        public void failed(ContentException ex) {
                            if (callback != null) callback.failed(ex);
                        }
                    });
                } catch (Throwable t) {
                    // Anything thrown while starting the writes, such as a missing content
                    // manager, reaches the callback as EXCEPTION.
                    if (callback != null) callback.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                }
            }
        };
        // Async work goes to PSThreadManager's pool; otherwise it runs on the calling thread,
        // while updatePage still answers on its own schedule.
        if (async) PSThreadManager.getInstance().submit(work);
        else work.run();
    }

    @Override
    public void addBookmark(BaseReaderPage page, PageCollection edition, boolean async, IContentManager.IContentListener<? super BaseReaderPage> callback) {
        setBookmarked(page, edition, true, async, callback);
    }

    @Override
    public void removeBookmark(BaseReaderPage page, PageCollection edition, boolean async, IContentManager.IContentListener<? super BaseReaderPage> callback) {
        setBookmarked(page, edition, false, async, callback);
    }

    /**
     * Bookmarks the page, or takes its bookmark off when it has one: by the page's own state (the
     * template reader passes true for adding and removing alike).
     */
    @Override
    public void toggleBookmark(BaseReaderPage page, PageCollection edition, boolean isBookmarked, IContentManager.IContentListener<? super BaseReaderPage> callback) {
        // Always async. The isBookmarked argument counts only for a null page, and setBookmarked
        // fails that case with FILE_NOT_FOUND anyway.
        setBookmarked(page, edition, page == null ? !isBookmarked : !page.isBookmarked(), true, callback);
    }

    @Override
    public void removeBookmarks(final List<BaseReaderPage> pages, final PageCollection edition, boolean async,
                                final IContentManager.IContentListListener<? super List<BaseReaderPage>> callback) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                // removed collects the pages whose save succeeded. left starts at the page count
                // and drops by one per answer, success or failure, so the list callback fires when
                // the last answer arrives.
                final List<BaseReaderPage> removed = new ArrayList<>();
                final AtomicInteger left = new AtomicInteger(pages != null ? pages.size() : 0);
                if (pages != null) {
                    for (final BaseReaderPage page : pages) {
                        // Each page is written without a thread hop of its own, inside this work.
                        // A null entry fails at once and still counts down.
                        setBookmarked(page, edition, false, false, new IContentManager.IContentListener<BaseReaderPage>() {
                            @Override
                            public void deliverContent(BaseReaderPage content) {
                                removed.add(page);
                                if (left.decrementAndGet() == 0 && callback != null) callback.deliverContent(removed);
                            }

                            @Override
                            public void failed(ContentException ex) {
                                // A failed page is left out of the list, and the batch gets no
                                // failed call. Example: three pages where the second fails deliver
                                // a two-page list.
                                if (left.decrementAndGet() == 0 && callback != null) callback.deliverContent(removed);
                            }
                        });
                    }
                }
                // An empty or null list never starts the countdown, so an empty list is delivered
                // here directly.
                if ((pages == null || pages.isEmpty()) && callback != null) callback.deliverContent(removed);
            }
        };
        if (async) PSThreadManager.getInstance().submit(work);
        else work.run();
    }

    @Override
    public void getAllBookmarks(IContentManager.IContentListListener<? super List<BaseReaderPage>> callback) {
        getAllBookmarks(null, callback);
    }

    /**
     * The bookmarked pages of every page table (or of the options' page type).
     */
    @Override
    public void getAllBookmarks(final ContentOptions options, final IContentManager.IContentListListener<? super List<BaseReaderPage>> callback) {
        PSThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<BaseReaderPage> pages = new ArrayList<>();
                    // No options or no page type reads all four tables. "template" reads only the
                    // template table. Any other type reads the reader, page-zero and popup tables
                    // for that type.
                    String pageType = options != null ? options.pageType : null;
                    if (pageType == null || !"template".equals(pageType)) {
                        pages.addAll(db().readerPageDao().getPagesOfType(pageType, true));
                        pages.addAll(db().pageZeroDao().getPagesOfType(pageType, true));
                        pages.addAll(db().popupPageDao().getPagesOfType(pageType, true));
                    }
                    if (pageType == null || "template".equals(pageType)) {
                        pages.addAll(db().templatePageDao().getAllBookmarks());
                    }
                    // Both the result and the failure are posted to the UI thread; setBookmarked's
                    // callbacks, by contrast, arrive however the content manager sends them.
                    PSThreadManager.getInstance().submitOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.deliverContent(pages);
                        }
                    });
                } catch (final Throwable t) {
                    // Any database error reaches the callback as EXCEPTION, and none of the pages
                    // gathered so far are delivered.
                    PSThreadManager.getInstance().submitOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                        }
                    });
                }
            }
        });
    }
}
