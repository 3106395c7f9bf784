package com.sollario.timessdk;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollario.psreadersdkcontainer.ui.fragment.LivePublishedTemplateReader;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.adapter.reader.PagesAdapter;
import com.sollario.reader_sdk.fragment.page.PageFragment;
import com.sollario.timessdk.ui.fragment.reader.content.SdkTemplatePageFragment;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.timessdk.data.model.PublishedEdition;
import com.sollario.timessdk.data.model.PublishedEditionContentModel;
import com.sollario.timessdk.data.model.PublishedEditionsModel;
import com.sollario.timessdk.sdk.SdkManager;
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader;
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager;
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity;
import com.sollario.timessdk.util.IPublishedEditionListener;
import com.sollario.timessdk.util.PublishedEditionsListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A published edition downloaded from the stub opens in the reader activity (as the library's
 * downloads open it), whose template reader shows the edition's three pages in its pager, each in
 * a template page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class PublishedEditionReaderTest {

    @After
    public void tearDown() {
        TimesTestSupport.reset();
    }

    @Test
    public void downloadedEditionOpensAndShowsItsPages() {
        SdkManager sdk = TimesTestSupport.startSdk();
        download(sdk.getPublishedEditionsManager(), "c2-ed-20261216");

        // opened as the library's downloads open a template edition
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContentOptions options = new ContentOptions();
        options.layoutId = R.id.reader_fragment_target;
        options.pageType = "template";
        options.fragmentClass = LivePublishedTemplateReader.class;
        options.activityClass = PublishedEditionReaderActivity.class;
        ReaderEdition edition = new ReaderEdition();
        edition.setId("c2-ed-20261216");
        ReaderManagerInstance.getInstance().loadReader(host, edition, options, null);

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull("the reader was not opened", opened);
        assertEquals(PublishedEditionReaderActivity.class.getName(), opened.getComponent().getClassName());
        FragmentActivity reader = Robolectric.buildActivity(PublishedEditionReaderActivity.class, opened).setup().get();
        Fragment fragment = reader.getSupportFragmentManager().findFragmentById(R.id.reader_fragment_target);
        assertTrue(fragment instanceof LivePublishedTemplateReader);

        ViewPager pager = reader.findViewById(R.id.readerPager);
        TimesTestSupport.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        PagesAdapter pages = (PagesAdapter) pager.getAdapter();
        TimesTestSupport.await(() -> pages.getExistingFragment(pager.getCurrentItem()) != null);
        PageFragment first = (PageFragment) pages.getExistingFragment(0);
        assertTrue(first instanceof SdkTemplatePageFragment);
        assertEquals("c2-pg-1", first.getContent().getPage().getPageId());
        assertEquals("c2-pg-3", pages.getContents().get(2).getPage().getPageId());
    }

    static void download(IPublishedEditionsManager manager, String editionGuid) {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<PublishedEditionsModel> list = new AtomicReference<>();
        AtomicReference<ContentException> failure = new AtomicReference<>();
        manager.downloadPublishedEditions(null, app.getString(com.sollario.timessdk.R.string.accountGuid),
                app.getString(com.sollario.timessdk.R.string.applicationGuid), new ContentOptions(), new PublishedEditionsListener() {
                    @Override
                    public void publishedEditionsObtained(PublishedEditionsModel model) {
                        list.set(model);
                    }

                    @Override
                    public void failed(ContentException ex) {
                        failure.set(ex);
                    }
                });
        TimesTestSupport.await(() -> list.get() != null || failure.get() != null);
        PublishedEdition edition = manager.findPublishedEdition(editionGuid, list.get());
        AtomicBoolean done = new AtomicBoolean();
        manager.downloadPublishedEdition(edition, new IPublishedEditionListener() {
            @Override
            public void downloadedFileList(PublishedEditionContentModel fileList) {
            }

            @Override
            public void firstStageComplete(PublishedEditionContentModel model) {
            }

            @Override
            public void secondStageComplete(Class<? extends IPublishedEditionDownloader> downloaderType) {
                done.set(true);
            }

            @Override
            public void progressUpdate(String guid, int stageProgress, int stageTotal, int current, int total) {
            }

            @Override
            public void failed(ContentException ex) {
                failure.set(ex);
            }
        }, templateEdition -> {
        }, false);
        TimesTestSupport.await(() -> done.get() || failure.get() != null);
        assertEquals(null, failure.get());
    }
}
