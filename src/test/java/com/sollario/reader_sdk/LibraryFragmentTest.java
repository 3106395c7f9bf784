/*
 * Prepares the reader's state through its managers, then checks that LibraryFragment reads it
 * back. The first edition of the test publication is downloaded and page index 1 of another
 * edition is bookmarked. Only then is the fragment attached and asked to load. The downloads
 * adapter must list exactly that one edition and the bookmarks adapter exactly that page, and the
 * fragment's edition map must be keyed by the bookmarked edition's guid.
 */
package com.sollario.reader_sdk;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.readerui.fragment.LibraryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.sollario.reader_sdk.ReaderTestSupport.await;
import static org.junit.Assert.assertEquals;

/**
 * The newsstand's library: an edition downloaded from the reader's stub is listed in the
 * downloads, a bookmarked page in the bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryFragmentTest {

    @After
    public void tearDown() {
        ReaderTestSupport.reset();
    }

    @Test
    public void listsTheDownloadedEditionAndTheBookmarkedPage() {
        ReaderManager reader = ReaderTestSupport.startReader();
        ReaderEdition edition = ReaderCoreTest.publication(reader, ReaderCoreTest.PUB).getEditions().get(0);
        ReaderCoreTest.Result<IContent> download = new ReaderCoreTest.Result<>();
        reader.getEditionManager().get(edition, ReaderCoreTest.progressListener(download));
        // get() blocks until the download delivers, so the edition is stored before the library
        // loads.
        download.get();
        ReaderCoreTest.Result<PageCollection> weekend = new ReaderCoreTest.Result<>();
        // The cast picks the String overload of getEdition for the null second argument.
        reader.getContentManager().getEdition("c1b0a7e2-0000-4000-8000-00000000e201", (String) null, weekend);
        BaseReaderPage page = weekend.get().getPages().get(1);
        ReaderCoreTest.Result<BaseReaderPage> added = new ReaderCoreTest.Result<>();
        reader.getBookmarkManager().addBookmark(page, weekend.get(), true, added);
        // Waits for the bookmark to be saved before the fragment is created.
        added.get();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LibraryFragment library = new LibraryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
        // Loading is requested only after commitNow, once the fragment is attached.
        library.loadPublicationGroups(null);

        // Both adapters fill asynchronously, so the test waits until each has at least one item.
        await(() -> library.getMDownloadsAdapter().getItemCount() > 0 && library.getMBookmarksAdapter().getItemCount() > 0);
        List<ReaderEdition> downloads = library.getMDownloadsAdapter().getItems();
        assertEquals(1, downloads.size());
        assertEquals(edition.getEditionGuid(), downloads.get(0).getEditionGuid());
        List<BaseContent> bookmarks = library.getMBookmarksAdapter().getItems();
        assertEquals(1, bookmarks.size());
        // Bookmarks come back as BaseContent, so the item is cast to compare page ids.
        assertEquals(page.getId(), ((BaseReaderPage) bookmarks.get(0)).getId());
        assertEquals("c1b0a7e2-0000-4000-8000-00000000e201", library.getMEditionMap().keySet().iterator().next());
    }
}
