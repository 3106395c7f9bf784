/*
 * Exercises the reader SDK core through ReaderManager against the servers started by
 * ReaderTestSupport. It covers startup and config, a publication's editions, the monthly editions
 * endpoint, downloads recorded in the edition database, bookmarks, the cache_only strategy, a
 * failing download and reading an older database file. Every asynchronous call is handed a Result,
 * whose get() and error() block until the listener has fired, and progressListener adapts a Result
 * to the download API. LibraryFragmentTest and ErrorCardTest reuse Result, PUB, publication,
 * progressListener and replicaUrl.
 */
package com.sollario.reader_sdk;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.DownloadEntry;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.object.db.EditionDatabase;
import com.sollario.reader_sdk.fragment.reader.PSPopupReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import static com.sollario.reader_sdk.ReaderTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The reader SDK's core on the reader stub server: its start, the config, a publication's editions,
 * an edition's download into the downloads list, and bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderCoreTest {

    /**
     * Guid of the publication whose editions the tests read and download; LibraryFragmentTest
     * reuses it.
     */
    static final String PUB = "c1b0a7e2-0000-4000-8000-00000000a001";

    @After
    public void tearDown() {
        ReaderTestSupport.reset();
    }

    /** Waits for one delivery (or failure) of a content listener. */
    static class Result<T> implements IContentManager.IContentListener<T>, IContentManager.IContentListListener<T> {
        /**
         * Implementing both listener interfaces lets one Result receive either a single item or a
         * list. The value and the failure are kept apart so get() and error() can each report
         * their own side.
         */
        final AtomicReference<T> content = new AtomicReference<>();
        final AtomicReference<ContentException> error = new AtomicReference<>();
        /**
         * Volatile so the polling in await sees a flag set on whichever thread delivers. Each
         * callback stores its value before setting the flag, so a true flag means the value is
         * visible too.
         */
        volatile boolean done;

        @Override
        public void deliverContent(T value) {
            content.set(value);
            done = true;
        }

        @Override
        public void failed(ContentException ex) {
            error.set(ex);
            done = true;
        }

        T get() {
            await(() -> done);
            // A failure becomes an AssertionError carrying the exception's message, so a test that
            // expects content fails with that message instead of receiving null.
            if (error.get() != null) throw new AssertionError("failed: " + error.get().getMessage());
            return content.get();
        }

        ContentException error() {
            await(() -> done);
            // Null when content was delivered instead of a failure.
            return error.get();
        }
    }

    static ReaderPublication publication(ReaderManager reader, String guid) {
        ContentOptions options = new ContentOptions();
        options.uniqueId = guid;
        // The cache strategy is passed as a plain string. Because publication() ends in
        // result.get(), it either returns the publication or fails the calling test.
        options.cacheStrategy = "prefer_network";
        Result<ReaderPublication> result = new Result<>();
        reader.getContentManager().getPublication(options, result);
        return result.get();
    }

    @Test
    public void startsAndReadsConfigAndEditionsFromTheServer() {
        ReaderManager reader = ReaderTestSupport.startReader();
        assertTrue(reader.isInitialized());
        // defaultState.json (asset) is the fallback state of every navigation item
        assertEquals(14, reader.getConfigManager().getDefaultConfigItemState().fontSize);

        Result<PSConfig> config = new Result<>();
        // config.json is fetched through the content manager like any other content and parsed
        // into a PSConfig.
        reader.getContentManager().getConfig("config.json", config);
        assertEquals(12, config.get().getPageBrowser().getSettings().bkgCornerRadius);

        ReaderPublication pub = publication(reader, PUB);
        List<String> names = new ArrayList<>();
        for (ReaderEdition edition : pub.getEditions()) names.add(edition.getName());
        // The three edition names are expected newest first.
        assertEquals(List.of("Wednesday 16 December", "Tuesday 15 December", "Monday 14 December"), names);
        assertEquals("The Morning Ledger", reader.getPublicationNameFromGuid(PUB));
    }

    @Test
    public void editionsOfAMonthAskForTheDatesMonth() {
        ReaderManager reader = ReaderTestSupport.startReader();
        ReaderPublication pub = new ReaderPublication();
        pub.setId(PUB);
        // The month string must come through unchanged as the month query parameter; the false
        // flag is not under test here.
        android.net.Uri uri = reader.getEndpointManager().getEditionsForMonthsEndpoint(pub, "12-2026", false);
        assertEquals("12-2026", uri.getQueryParameter("month"));
    }

    @Test
    public void downloadedEditionIsListedWithItsPages() {
        ReaderManager reader = ReaderTestSupport.startReader();
        ReaderEdition edition = publication(reader, PUB).getEditions().get(0);

        Result<IContent> download = new Result<>();
        // progressListener ignores progress updates and forwards only the final delivery or
        // failure to the Result.
        reader.getEditionManager().get(edition, progressListener(download));
        PageCollection downloaded = (PageCollection) download.get();
        // The downloaded edition has three pages, and each must have a non-empty file at its
        // content directory and file name.
        assertEquals(3, downloaded.getPages().size());
        // Checks the record kept in the edition database, not just the delivered content.
        assertEquals(PSEditionManager.PSDownloadState.COMPLETED, downloadState(edition.getEditionGuid()));
        for (BaseReaderPage page : downloaded.getPages()) {
            assertTrue(new File(page.getContentDir(), page.getFileName()).length() > 0);
        }

        Result<List<PageCollection>> list = new Result<>();
        // The downloaded edition must be the only entry listed from the database.
        reader.getContentManager().getEditionListFromDb(true, list);
        assertEquals(1, list.get().size());
        assertEquals(edition.getEditionGuid(), list.get().get(0).getEditionGuid());

        Result<PageCollection> removed = new Result<>();
        // Removing by guid, then waiting on the Result, must leave the database list empty.
        reader.getEditionManager().remove(edition.getEditionGuid(), removed);
        removed.get();
        Result<List<PageCollection>> after = new Result<>();
        reader.getContentManager().getEditionListFromDb(true, after);
        assertTrue(after.get().isEmpty());
    }

    @Test
    public void bookmarkedPageIsListedUntilRemoved() {
        ReaderManager reader = ReaderTestSupport.startReader();
        Result<PageCollection> edition = new Result<>();
        reader.getContentManager().getEdition("c1b0a7e2-0000-4000-8000-00000000e201", (String) null, edition);
        // Page index 1 is the second page, which the bookmark list later reports as page number 2.
        BaseReaderPage page = edition.get().getPages().get(1);

        Result<BaseReaderPage> added = new Result<>();
        reader.getBookmarkManager().addBookmark(page, edition.get(), true, added);
        added.get();
        Result<List<BaseReaderPage>> bookmarks = new Result<>();
        reader.getBookmarkManager().getAllBookmarks(bookmarks);
        assertEquals(1, bookmarks.get().size());
        assertEquals(page.getId(), bookmarks.get().get(0).getId());
        assertEquals(2, bookmarks.get().get(0).getPageNum());

        Result<BaseReaderPage> removed = new Result<>();
        // Removal is called with the same page and edition as the add.
        reader.getBookmarkManager().removeBookmark(page, edition.get(), true, removed);
        removed.get();
        Result<List<BaseReaderPage>> none = new Result<>();
        reader.getBookmarkManager().getAllBookmarks(none);
        assertTrue(none.get().isEmpty());
    }

    @Test
    public void cacheOnlyAnswersFromTheCacheAlone() {
        ReaderManager reader = ReaderTestSupport.startReader();
        String url = replicaUrl("/publication/" + PUB + "/editions/list");
        ContentOptions cacheOnly = new ContentOptions();
        cacheOnly.cacheStrategy = "cache_only";

        Result<Feed> before = new Result<>();
        // Before any fetch, a cache_only request has nothing to read and fails with FILE_NOT_FOUND
        // rather than delivering content.
        reader.getContentManager().getFeed(url, cacheOnly, before);
        assertEquals(ContentException.Reason.FILE_NOT_FOUND, before.error().getReason());

        Result<Feed> fetched = new Result<>();
        // Without options the feed comes from the network, and that fetch leaves a copy the next
        // cache_only request can read.
        reader.getContentManager().getFeed(url, fetched);
        assertFalse(fetched.get().isFromCache());

        Result<Feed> cached = new Result<>();
        reader.getContentManager().getFeed(url, cacheOnly, cached);
        assertTrue(cached.get().isFromCache());
        // The cached feed's content must equal the fetched one.
        assertEquals(fetched.get().getContent(), cached.get().getContent());
    }

    @Test
    public void unknownEditionFailsItsDownload() {
        ReaderManager reader = ReaderTestSupport.startReader();
        ReaderEdition missing = new ReaderEdition();
        // This guid names no edition on the server, so the download cannot succeed.
        missing.setId("c1b0a7e2-0000-4000-8000-0000000000ff");

        Result<IContent> download = new Result<>();
        reader.getEditionManager().get(missing, progressListener(download));
        assertNotNull(download.error());
        // The FAILURE state may be written after the failure reaches the listener, so it is polled
        // rather than read once.
        await(() -> downloadState(missing.getEditionGuid()) == PSEditionManager.PSDownloadState.FAILURE);
        // A failed download must no longer count as in progress.
        assertFalse(reader.getEditionManager().isInProgress(missing));
    }

    @Test
    public void downloadsKeptBeforeTheUpgradeAreReadAfterIt() throws Exception {
        // a version 4 edition database: a download from version 1 (no options) before one that
        // names the popup reader by its old class name
        File file = RuntimeEnvironment.getApplication().getDatabasePath("editionDatabase.db");
        // Creates the databases directory, which may not exist yet in a new test application,
        // before the file is opened.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `DownloadEntry` (`editionGuid` TEXT NOT NULL, `state` TEXT, `timestamp` INTEGER NOT NULL, `options` TEXT, `zipLocation` TEXT, PRIMARY KEY(`editionGuid`))");
        // The state column holds JSON text, so COMPLETED is stored with its quotes.
        old.execSQL("INSERT INTO DownloadEntry (editionGuid, state, timestamp) VALUES ('e1', '\"COMPLETED\"', 1)");
        old.execSQL("INSERT INTO DownloadEntry (editionGuid, state, timestamp, options) VALUES ('e2', '\"COMPLETED\"', 2, ?)",
                new Object[]{"{\"fragmentClass\":\"com.sollario.reader_sdk.fragment.reader.PSPopupsReader\"}"});
        // Marking the file as version 4 makes initDb open it as an older database, which is the
        // upgrade path under test.
        old.setVersion(4);
        // Closed so initDb can open the same file.
        old.close();

        DownloadEntry entry = Executors.newSingleThreadExecutor().submit(() ->
                EditionDatabase.initDb(RuntimeEnvironment.getApplication()).editionDao().getDownloadEntry("e2")).get();
        assertEquals(PSEditionManager.PSDownloadState.COMPLETED, entry.getState());
        // The old class name stored for e2 must come back as the PSPopupReader class.
        assertEquals(PSPopupReader.class, entry.getContentOptions().fragmentClass);
    }

    /** The state the edition database records for the edition's download. */
    static PSEditionManager.PSDownloadState downloadState(String editionGuid) {
        try {
            // Uses the same executor pattern as the upgrade test. It returns null when the
            // database has no entry for the guid, and any exception becomes an AssertionError.
            DownloadEntry entry = Executors.newSingleThreadExecutor().submit(() ->
                    EditionDatabase.initDb(RuntimeEnvironment.getApplication()).editionDao().getDownloadEntry(editionGuid)).get();
            return entry != null ? entry.getState() : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static IContentManager.IContentProgressListener<IContent> progressListener(Result<IContent> result) {
        // An anonymous adapter: progressUpdate is ignored, while delivery and failure go to the
        // Result so callers can block on it.
        return new IContentManager.IContentProgressListener<IContent>() {
            @Override
            public void progressUpdate(String url, int progress, PSEditionManager.PSDownloadState state) {
            }

            @Override
            public void deliverContent(IContent content) {
                result.deliverContent(content);
            }

            @Override
            public void failed(ContentException ex) {
                result.failed(ex);
            }
        };
    }

    /** An address on the reader's API host, as the app's settings give it (ps_urls_base_replica). */
    static String replicaUrl(String path) {
        // The base comes from the ps_urls_base_replica string resource and the path is appended as
        // given, so callers pass paths starting with a slash.
        return RuntimeEnvironment.getApplication().getString(R.string.ps_urls_base_replica) + path;
    }
}
