/*
 * Checks two things about a published edition downloaded through the SDK's published editions
 * manager. First, it shows up in the downloads fragment. Second, the reader renders the first page
 * from the downloaded HTML. Both tests start the SDK and download through
 * ToolbarReaderTest.download. The second test then asks the reader manager to load the edition;
 * the activity start this records is taken from the host's shadow and built into a real
 * PublishedEditionReaderActivity. The rendered HTML is read from the Robolectric shadow of the
 * first WebView found in that activity's window.
 */
package com.sollario.timessdk;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.start.StartProgram;
import com.sollario.psreadersdkcontainer.adapter.SollaRioDownloadsAdapter;
import com.sollario.psreadersdkcontainer.ui.fragment.LivePublishedTemplateReader;
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioDownloadsFragment;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.timessdk.sdk.SdkManager;
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A published edition downloaded from the stub is marked downloaded (the library's downloads list
 * it) and its pages render the HTML its zips held.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class PublishedDownloadsTest {

    /**
     * The edition both tests expect to find after the download, in the downloads list and in the
     * reader.
     */
    private static final String EDITION = "c2-ed-20261216";

    @After
    public void tearDown() {
        TimesTestSupport.reset();
    }

    @Test
    public void downloadedEditionIsListedInTheDownloads() {
        SdkManager sdk = TimesTestSupport.startSdk();
        ToolbarReaderTest.download(sdk.getPublishedEditionsManager());
        // The download must have registered the edition before the downloads screen is built.
        assertNotNull(sdk.getPublishedEditionsManager().isEditionDownloaded(EDITION));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SollaRioDownloadsFragment downloads = new SollaRioDownloadsFragment();
        // commitNow attaches the fragment synchronously, so requireView on the next line has a
        // view to return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, downloads).commitNow();
        RecyclerView list = downloads.requireView().findViewById(com.sollario.psreadersdkcontainer.R.id.sollaRio_contentRecycler);
        // The adapter can be set after the view exists, so both its presence and its count are
        // checked. A count of exactly one means only this edition is listed.
        TimesTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(EDITION, ((SollaRioDownloadsAdapter) list.getAdapter()).getItems().get(0).getEditionGuid());
    }

    @Test
    public void downloadedPageRendersTheHtmlOfItsZip() throws InterruptedException {
        SdkManager sdk = TimesTestSupport.startSdk();
        ToolbarReaderTest.download(sdk.getPublishedEditionsManager());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContentOptions options = new ContentOptions();
        // These options tell the reader manager which container, page type, reader fragment and
        // activity to use for the edition.
        options.layoutId = com.sollario.reader_sdk.R.id.reader_fragment_target;
        options.pageType = "template";
        options.fragmentClass = LivePublishedTemplateReader.class;
        options.activityClass = PublishedEditionReaderActivity.class;
        ReaderEdition edition = new ReaderEdition();
        edition.setId(EDITION);
        ReaderManagerInstance.getInstance().loadReader(host, edition, options, null);
        // Under Robolectric loadReader only records the activity start. The intent is therefore
        // taken from the host's shadow, and the reader activity is built and set up from it.
        FragmentActivity reader = Robolectric.buildActivity(PublishedEditionReaderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        AtomicReference<String> html = new AtomicReference<>();
        // The WebView appears and loads asynchronously. Each pass of the condition searches the
        // window again and keeps the data last passed to loadDataWithBaseURL. The wait ends once
        // some HTML has been captured.
        StartProgram.waitFor(() -> {
            WebView web = webView(reader.getWindow().getDecorView());
            if (web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null) html.set(shadowOf(web).getLastLoadDataWithBaseURL().data);
            return html.get() != null;
        }, 150);
        // the first page's zip HTML, its template fields filled
        assertTrue(String.valueOf(html.get()), html.get() != null
                && html.get().contains("<body class=\"first-in-section\"><h1>Wednesday 16 December 2026</h1>"));
    }

    /**
     * Depth-first search of the view tree that checks the view itself before its children. It
     * returns the first WebView met in child order, or null when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
