/*
 * Downloads an edition for offline reading in stages, each run as work submitted to
 * PSThreadManager. get marks the edition QUEUED and fetches it through the content manager;
 * downloadPages writes each page's image into the edition's folder; done then either fails the
 * edition or hands it to complete, which stores it and marks it COMPLETED. mInProgress is the
 * shared state: downloadPages and complete check isInProgress, so cancelDownload, by setting
 * FAILURE, stops them. Each state is also written as a DownloadEntry, and finish reports the
 * result to listeners and the action manager on the UI thread.
 */
package com.sollario.reader_sdk.component.downloads2.edition;

import android.text.TextUtils;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.DownloadEntry;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.db.EditionDatabase;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads whole editions for reading offline: the edition and its pages from the server, then
 * each page's image into the edition's persistent folder. The state of each download (QUEUED,
 * DOWNLOADING, COMPLETED, FAILURE) is kept in the edition database; listeners hear the progress.
 */
public class PSEditionManager extends BaseManager {

    private static final String TAG = "PS_PSEditionManager";

    /**
     * The states of an edition download.
     */
    public enum PSDownloadState {
        QUEUED,
        DOWNLOADING,
        COMPLETED,
        FAILURE
    }

    /**
     * Listeners per edition guid. Callbacks go to the copy made by listeners(), never to this
     * list, so a listener may add or remove listeners while it is being called.
     */
    private final Map<String, List<IContentManager.IContentProgressListener<IContent>>> mListeners = new HashMap<>();
    /**
     * Last known state per edition guid. Only QUEUED and DOWNLOADING count as in progress;
     * COMPLETED and FAILURE entries stay until remove drops them.
     */
    private final Map<String, PSDownloadState> mInProgress = new HashMap<>();

    public PSEditionManager(IReaderManager readerManager) {
        super(readerManager);
    }

    private EditionDatabase db() {
        return EditionDatabase.initDb(mApplication);
    }

    public synchronized boolean isInProgress(PageCollection edition) {
        return edition != null && isInProgress(edition.getEditionGuid());
    }

    /**
     * A null or unknown guid is not in progress.
     */
    public synchronized boolean isInProgress(String editionGuid) {
        PSDownloadState state = editionGuid == null ? null : mInProgress.get(editionGuid);
        return state == PSDownloadState.QUEUED || state == PSDownloadState.DOWNLOADING;
    }

    /**
     * True while any edition is queued or downloading.
     */
    public synchronized boolean hasDownloadsInProgress() {
        // Holds the lock while iterating; the synchronized isInProgress call re-enters the same
        // lock.
        for (String guid : mInProgress.keySet()) {
            if (isInProgress(guid)) return true;
        }
        return false;
    }

    /**
     * Stops following the edition's download: it is no longer in progress, its listeners are told
     * it was cancelled, and what it stored so far is removed.
     */
    public void cancelDownload(PageCollection edition) {
        if (edition == null || edition.getEditionGuid() == null) return;
        final String editionGuid = edition.getEditionGuid();
        synchronized (this) {
            // The check and the FAILURE mark happen under one lock, so of two concurrent cancels
            // only one goes on. A download that already completed or failed is left alone.
            if (!isInProgress(editionGuid)) return;
            mInProgress.put(editionGuid, PSDownloadState.FAILURE);
        }
        // finish copies the listeners before the list is dropped below, so they still get the
        // CANCELLED failure, and DOWNLOAD_EDITION_FAILED is sent.
        finish(editionGuid, null, new ContentException(ContentException.Reason.CANCELLED, TAG));
        synchronized (this) {
            mListeners.remove(editionGuid);
        }
        // Deletes the DownloadEntry, the in-memory state and the edition's stored content. Work
        // still in flight then finds no state at its next isInProgress check.
        remove(editionGuid, null);
    }

    public synchronized void addDownloadListener(String editionGuid, IContentManager.IContentProgressListener<IContent> listener) {
        if (editionGuid == null || listener == null) return;
        List<IContentManager.IContentProgressListener<IContent>> list = mListeners.get(editionGuid);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(editionGuid, list);
        }
        // A listener already registered is not added twice, so calling get again with it does not
        // double its callbacks.
        if (!list.contains(listener)) list.add(listener);
    }

    public synchronized void removeDownloadListener(String editionGuid, IContentManager.IContentProgressListener<IContent> listener) {
        List<IContentManager.IContentProgressListener<IContent>> list = editionGuid == null ? null : mListeners.get(editionGuid);
        if (list != null) list.remove(listener);
    }

    private synchronized List<IContentManager.IContentProgressListener<IContent>> listeners(String editionGuid) {
        List<IContentManager.IContentProgressListener<IContent>> list = mListeners.get(editionGuid);
        return list == null ? new ArrayList<IContentManager.IContentProgressListener<IContent>>() : new ArrayList<>(list);
    }

    /**
     * Only the in-memory map changes under the lock. The DownloadEntry upsert runs outside it,
     * with the time of the change as its timestamp.
     */
    private void setState(String editionGuid, PSDownloadState state, ContentOptions options) {
        synchronized (this) {
            mInProgress.put(editionGuid, state);
        }
        DownloadEntry entry = new DownloadEntry();
        entry.setEditionGuid(editionGuid);
        entry.setState(state);
        entry.setTimestamp(System.currentTimeMillis());
        entry.setContentOptions(options);
        db().editionDao().upsert(entry);
    }

    /**
     * Calls the listeners directly on the current thread, unlike finish, which posts to the UI
     * thread.
     */
    private void progress(String editionGuid, String url, int percent, PSDownloadState state) {
        for (IContentManager.IContentProgressListener<IContent> l : listeners(editionGuid)) {
            l.progressUpdate(url, percent, state);
        }
    }

    private void finish(final String editionGuid, final PageCollection edition, final ContentException error) {
        // The snapshot is taken now, before posting, so listeners removed afterwards, as
        // cancelDownload does, still get this result.
        final List<IContentManager.IContentProgressListener<IContent>> targets = listeners(editionGuid);
        PSThreadManager.getInstance().submitOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (IContentManager.IContentProgressListener<IContent> l : targets) {
                    if (error == null) l.deliverContent(edition);
                    else l.failed(error);
                }
                // A null error means success and sends DOWNLOAD_EDITION_FINISHED; any error sends
                // DOWNLOAD_EDITION_FAILED. Both carry the edition guid.
                if (mReaderManager != null && mReaderManager.getActionManager() != null) {
                    Action action = new Action(error == null ? Action.ActionName.DOWNLOAD_EDITION_FINISHED
                            : Action.ActionName.DOWNLOAD_EDITION_FAILED, TAG);
                    action.addParam(Action.ActionParam.EDITION_GUID, editionGuid);
                    mReaderManager.getActionManager().notify(action);
                }
            }
        });
    }

    /**
     * Downloads the edition (the listener is added to the edition's listeners).
     */
    public void get(final PageCollection edition, IContentManager.IContentProgressListener<IContent> listener) {
        if (edition == null || TextUtils.isEmpty(edition.getEditionGuid())) {
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
            return;
        }
        final String editionGuid = edition.getEditionGuid();
        // The listener is registered before the in-progress check, so a second caller for a
        // running download joins it and hears its result instead of starting another.
        addDownloadListener(editionGuid, listener);
        synchronized (this) {
            if (isInProgress(editionGuid)) return;
            // Marked QUEUED in memory before any work is submitted, so a concurrent get for the
            // same guid returns at the check above.
            mInProgress.put(editionGuid, PSDownloadState.QUEUED);
        }
        final ContentOptions options = new ContentOptions();
        options.pageType = edition.getPageType();
        // The edition, and later each page image, is requested with the "prefer_network" strategy.
        options.cacheStrategy = "prefer_network";
        PSThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Writes the QUEUED state to the database, which the in-memory mark above did
                    // not do.
                    setState(editionGuid, PSDownloadState.QUEUED, options);
                    progress(editionGuid, null, 0, PSDownloadState.QUEUED);
                    mReaderManager.getContentManager().getEdition(editionGuid, options, new IContentManager.IContentListener<PageCollection>() {
                        @Override
                        public void deliverContent(PageCollection content) {
                            if (content == null) {
                                // A null edition goes down the same failure path as a fetch error,
                                // as INVALID_EDITION.
                                failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
                                return;
                            }
                            downloadPages(content, options);
                        }

                        @Override
                        public void failed(ContentException ex) {
                            // fail writes the database, so it runs as submitted work rather than
                            // on whatever thread delivered the callback.
                            PSThreadManager.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    fail(editionGuid, options, ex);
                                }
                            });
                        }
                    });
                } catch (Throwable t) {
                    // Errors thrown while starting the fetch fail the download as EXCEPTION.
                    fail(editionGuid, options, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                }
            }
        });
    }

    private void fail(String editionGuid, ContentOptions options, ContentException ex) {
        try {
            // A database error while recording FAILURE is only reported, so the listeners are
            // still told below.
            setState(editionGuid, PSDownloadState.FAILURE, options);
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        progress(editionGuid, null, 0, PSDownloadState.FAILURE);
        finish(editionGuid, null, ex);
    }

    private void downloadPages(final PageCollection edition, final ContentOptions options) {
        final String editionGuid = edition.getEditionGuid();
        final List<BaseReaderPage> pages = edition.getPages();
        PSThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Stops here when the download was cancelled after the edition arrived.
                if (!isInProgress(editionGuid)) return;
                setState(editionGuid, PSDownloadState.DOWNLOADING, options);
                progress(editionGuid, null, 0, PSDownloadState.DOWNLOADING);
                // An edition without pages is stored as complete at once.
                if (pages.isEmpty()) {
                    complete(edition, options);
                    return;
                }
                final String dir = mReaderManager.getPathManager().getPathForEdition(edition, true);
                // Each page decrements remaining exactly once, whether it is skipped, saved or
                // failed, so only the decrement that reaches zero calls done. failures counts the
                // pages that did not save.
                final AtomicInteger remaining = new AtomicInteger(pages.size());
                final AtomicInteger failures = new AtomicInteger();
                for (final BaseReaderPage page : pages) {
                    final String url = pageImageUrl(page);
                    if (url == null) {
                        // A page without an image URL counts as finished but not as a failure.
                        if (remaining.decrementAndGet() == 0) done(edition, options, failures.get());
                        continue;
                    }
                    ContentOptions pageOptions = new ContentOptions();
                    pageOptions.cacheStrategy = "prefer_network";
                    mReaderManager.getContentManager().getBytesFromUrl(url, pageOptions, new IContentManager.IContentListener<ByteContent>() {
                        @Override
                        public void deliverContent(final ByteContent content) {
                            PSThreadManager.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        File folder = new File(dir);
                                        folder.mkdirs();
                                        // Each image is saved as the page id plus ".jpg" in the
                                        // edition's folder, replacing any earlier file of that
                                        // name.
                                        String name = page.getId() + ".jpg";
                                        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                                            out.write(content.getContent());
                                        }
                                        // The page points at its saved file, and is marked
                                        // downloaded, only after the write succeeded.
                                        page.setContentDir(dir);
                                        page.setFileName(name);
                                        page.setIsDownloaded(true);
                                    } catch (Throwable t) {
                                        // A failed write counts as a failure, but step still
                                        // settles the page.
                                        failures.incrementAndGet();
                                    }
                                    step();
                                }
                            });
                        }

                        @Override
                        public void failed(ContentException ex) {
                            // The failure is counted at once; step then runs as submitted work, as
                            // on the success path.
                            failures.incrementAndGet();
                            PSThreadManager.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    step();
                                }
                            });
                        }

                        private void step() {
                            int left = remaining.decrementAndGet();
                            // Percent done in whole numbers. With 10 pages and 7 left, (10 - 7) *
                            // 100 / 10 = 30; with 7 pages and 4 left, 3 * 100 / 7 = 42.
                            progress(editionGuid, url, (pages.size() - left) * 100 / pages.size(), PSDownloadState.DOWNLOADING);
                            if (left == 0) done(edition, options, failures.get());
                        }
                    });
                }
            }
        });
    }

    /**
     * A ReaderPage with a thumbnail URL uses it unless its page type is "template". Other pages,
     * and templates, use the page JPG endpoint, or null when the page has no id.
     */
    private String pageImageUrl(BaseReaderPage page) {
        if (page instanceof com.sollario.reader_sdk.component.object.content.ReaderPage) {
            String thumb = ((com.sollario.reader_sdk.component.object.content.ReaderPage) page).getThumbnailUrl();
            if (!TextUtils.isEmpty(thumb) && !"template".equals(page.getPageType())) return thumb;
        }
        if (page.getId() == null) return null;
        return mReaderManager.getEndpointManager().getPageJpgEndpoint(page.getId(), page.isEncrypted(), page.getLastModified()).toString();
    }

    private void done(PageCollection edition, ContentOptions options, int failures) {
        // One failed page fails the whole edition with CONNECTION_ERROR, even when the failure was
        // a local write.
        if (failures > 0) {
            fail(edition.getEditionGuid(), options, new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG));
        } else {
            complete(edition, options);
        }
    }

    private void complete(final PageCollection edition, final ContentOptions options) {
        // Nothing is stored for a download cancelled before this point.
        if (!isInProgress(edition.getEditionGuid())) return;
        edition.setIsDownloaded(true);
        mReaderManager.getContentManager().insertEdition(edition, new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(PageCollection content) {
                PSThreadManager.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again, because cancelDownload may run while insertEdition is
                        // pending.
                        if (!isInProgress(edition.getEditionGuid())) return;
                        setState(edition.getEditionGuid(), PSDownloadState.COMPLETED, options);
                        // The auto cleaner, when there is one, is told of the finished download.
                        if (mReaderManager.getAutoCleaner() != null) {
                            mReaderManager.getAutoCleaner().saveEditionDownload(mApplication, edition.getEditionGuid());
                        }
                        // Listeners get the 100 percent progress before the delivered edition is
                        // posted.
                        progress(edition.getEditionGuid(), null, 100, PSDownloadState.COMPLETED);
                        finish(edition.getEditionGuid(), edition, null);
                    }
                });
            }

            @Override
            public void failed(ContentException ex) {
                // A failed insert fails the download even though the page files were written.
                fail(edition.getEditionGuid(), options, ex);
            }
        });
    }

    /**
     * Deletes a downloaded edition: its files, its pages and its row.
     */
    public void remove(final String editionGuid, final IContentManager.IContentListener<PageCollection> listener) {
        PSThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadEntry entry = db().editionDao().deleteDownloadEntry(editionGuid);
                    if (entry != null) db().editionDao().delete(entry);
                    synchronized (PSEditionManager.this) {
                        // Dropping the state lets a later get for this guid start a fresh
                        // download.
                        mInProgress.remove(editionGuid);
                    }
                    List<String> guids = new ArrayList<>();
                    guids.add(editionGuid);
                    mReaderManager.getContentManager().deleteEditionsByGuid(guids, new IContentManager.IContentListListener<List<PageCollection>>() {
                        @Override
                        public void deliverContent(List<PageCollection> content) {
                            // The listener gets the first deleted edition, or null when none came
                            // back. DELETED_EDITION is sent in both cases when there is an action
                            // manager.
                            PageCollection deleted = content != null && !content.isEmpty() ? content.get(0) : null;
                            if (mReaderManager.getActionManager() != null) {
                                Action action = new Action(Action.ActionName.DELETED_EDITION, TAG);
                                action.addParam(Action.ActionParam.EDITION_GUID, editionGuid);
                                mReaderManager.getActionManager().notify(action);
                            }
                            if (listener != null) listener.deliverContent(deleted);
                        }

                        @Override
                        public void failed(ContentException ex) {
                            if (listener != null) listener.failed(ex);
                        }
                    });
                } catch (Throwable t) {
                    if (listener != null) listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                }
            }
        });
    }
}
