/*
 * Opens a stub-server edition in the reader UI under Robolectric and checks what the screen shows.
 * One test calls loadReader, follows the intent it starts into PSReaderContainerActivity, and
 * checks the pager, the title and the page label. It then bookmarks the visible page and reads the
 * bookmark back from the bookmark manager. The other test gives a PDF page fragment a real page
 * and then an unknown one. Each test starts its own SDK with ReaderTestSupport.startReader, and
 * await idles the main looper until the asynchronous answers arrive.
 */
package com.sollario.reader_sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.pdftron.pdf.PDFViewCtrl;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfPageFragment;

import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.sollario.reader_sdk.ReaderTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader opened for an edition (ReaderManager.loadReader): its pages from the stub server, and
 * a page bookmarked from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderScreenTest {

    /**
     * startReader leaves static singletons for the reader instance and the databases; clearing
     * them stops the next test from seeing this test's SDK.
     */
    @After
    public void tearDown() {
        ReaderTestSupport.reset();
    }

    @Test
    public void openedEditionShowsItsPagesAndBookmarksThePageInView() {
        ReaderManager reader = ReaderTestSupport.startReader();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean loaded = new AtomicBoolean();
        ContentOptions options = new ContentOptions();
        // pageNum counts from 1: asking for page 2 is expected to put the pager on index 1 and the
        // label on "Page 2 of 3".
        options.pageNum = 2;
        // A reported failure is rethrown as an AssertionError that carries the ContentException as
        // its cause.
        reader.loadReader(host, "c1b0a7e2-0000-4000-8000-00000000e101", options, new ReaderLoadListener() {
            @Override
            public void loaded() {
                loaded.set(true);
            }

            @Override
            public void failed(ContentException ex) {
                throw new AssertionError(ex);
            }
        });
        // This is checked with no wait, so loaded() must already have run when loadReader returns.
        assertTrue(loaded.get());
        // Robolectric records the started intent instead of launching it, so the test builds the
        // container activity from that same intent below.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PSReaderContainerActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<PSReaderContainerActivity> controller = Robolectric.buildActivity(PSReaderContainerActivity.class, intent).setup();
        PSReaderContainerActivity activity = controller.get();
        ViewPager2 pager = activity.findViewById(R.id.ps_reader_pager);
        // The adapter is filled asynchronously; the stub edition has three pages, so the wait ends
        // only when all of them are present.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 3);
        assertEquals(1, pager.getCurrentItem());
        TextView title = activity.findViewById(R.id.ps_reader_title);
        assertEquals("Wednesday 16 December", title.getText().toString());
        TextView label = activity.findViewById(R.id.ps_reader_pageLabel);
        assertEquals("Page 2 of 3", label.getText().toString());

        // The click's effect is asynchronous. The button turning selected is the signal, awaited
        // below, that the bookmark exists before the bookmark manager is queried.
        activity.findViewById(R.id.ps_reader_bookmark).performClick();
        ReaderCoreTest.Result<List<BaseReaderPage>> bookmarks = new ReaderCoreTest.Result<>();
        await(() -> activity.findViewById(R.id.ps_reader_bookmark).isSelected());
        reader.getBookmarkManager().getAllBookmarks(bookmarks);
        assertEquals(1, bookmarks.get().size());
        // The stored bookmark is the page in view, page 2, the same page that was requested
        // through pageNum.
        assertEquals(2, bookmarks.get().get(0).getPageNum());
    }

    @Test
    public void pdfPageShowsItsPageOrTellsWhyNot() {
        ReaderManager reader = ReaderTestSupport.startReader();
        ReaderCoreTest.Result<PageCollection> edition = new ReaderCoreTest.Result<>();
        // The cast picks the getEdition overload whose second parameter is a String.
        reader.getContentManager().getEdition("c1b0a7e2-0000-4000-8000-00000000e102", (String) null, edition);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        PSPdfPageFragment page = new PSPdfPageFragment();
        // commitNow attaches the fragment synchronously, so getView() is not null when update is
        // called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.update(new PageGroup(edition.get().getPages().get(0)));
        PDFViewCtrl view = page.getView().findViewById(R.id.ps_pdf_view);
        // A loaded page is detected when the view's drawable becomes a BitmapDrawable, and the
        // progress indicator must be gone by then.
        await(() -> view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(android.view.View.GONE, page.getView().findViewById(R.id.ps_pdf_progress).getVisibility());

        // The stub server does not know this id, so the fragment is expected to show its error
        // text rather than a page.
        ReaderPage missing = new ReaderPage();
        missing.setId("zz-missing-page");
        page.update(new PageGroup(missing));
        TextView error = page.getView().findViewById(R.id.ps_pdf_error);
        await(() -> error.getVisibility() == android.view.View.VISIBLE);
        assertEquals("This content is unavailable", error.getText().toString());
    }
}
