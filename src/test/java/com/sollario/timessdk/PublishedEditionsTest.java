/*
 * Exercises the published editions manager of a started SDK in five ways. It reads the published
 * list and finds editions in it. It downloads one edition in two stages into a template edition.
 * It reports an update for an application that has no editions. It retries a download that failed.
 * Asynchronous results arrive through listener callbacks that fill atomic holders, and each test
 * waits on those holders before asserting. listEditions is the shared first step that fetches the
 * list, and stageListener builds a listener that only counts failures and flags the second stage.
 */
package com.sollario.timessdk;

import android.app.Application;

import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.timessdk.data.model.PublishedEdition;
import com.sollario.timessdk.data.model.PublishedEditionContentModel;
import com.sollario.timessdk.data.model.PublishedEditionsModel;
import com.sollario.timessdk.sdk.SdkManager;
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader;
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager;
import com.sollario.timessdk.sdk.published.PublishedEditionsManager;
import com.sollario.timessdk.sdk.published.UpdateDownloadedEditionsListener;
import com.sollario.timessdk.util.IPublishedEditionListener;
import com.sollario.timessdk.util.PublishedEditionsListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The published editions of the app, from the stub: the list, finding an edition in it, and
 * downloading one in two stages (file manifest, zips unzipped and files cached, then the rest)
 * into a template edition of the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublishedEditionsTest {

    @After
    public void tearDown() {
        TimesTestSupport.reset();
    }

    /**
     * Fetches the list for the app's account and application GUIDs, read from string resources.
     * done is set on success and on failure, so the wait ends either way. A failure fails the test
     * with its message before a model is returned.
     */
    private PublishedEditionsModel listEditions(IPublishedEditionsManager manager) {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<PublishedEditionsModel> list = new AtomicReference<>();
        AtomicReference<ContentException> failure = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        manager.downloadPublishedEditions(null, app.getString(R.string.accountGuid), app.getString(R.string.applicationGuid),
                new ContentOptions(), new PublishedEditionsListener() {
                    @Override
                    public void publishedEditionsObtained(PublishedEditionsModel model) {
                        list.set(model);
                        done.set(true);
                    }

                    @Override
                    public void failed(ContentException ex) {
                        failure.set(ex);
                        done.set(true);
                    }
                });
        TimesTestSupport.await(done::get);
        assertNull("list failed: " + failure.get(), failure.get());
        return list.get();
    }

    @Test
    public void publishedListIsReadAndItsEditionsFound() {
        SdkManager sdk = TimesTestSupport.startSdk();
        IPublishedEditionsManager manager = sdk.getPublishedEditionsManager();
        PublishedEditionsModel list = listEditions(manager);

        // The flattened list holds both editions of the published list.
        assertEquals(2, list.getFlattenedList().size());
        PublishedEdition today = manager.findPublishedEdition("c2-ed-20261216", list);
        assertEquals("c2-pd-20261216-1", today.getPublishedGUID());
        assertTrue(today.isLive());
        // The found edition carries the application id of the started SDK.
        assertEquals(sdk.getApplicationId(), today.getApplicationGuid());
        // An unknown GUID gives null rather than an exception.
        assertNull(manager.findPublishedEdition("c2-ed-unknown", list));
        // with no application given, the application with a live edition is found
        assertEquals(list, manager.getPublishedEditions(null, null));
    }

    @Test
    public void publishedEditionDownloadsInTwoStagesIntoTheDatabase() {
        SdkManager sdk = TimesTestSupport.startSdk();
        IPublishedEditionsManager manager = sdk.getPublishedEditionsManager();
        PublishedEdition today = manager.findPublishedEdition("c2-ed-20261216", listEditions(manager));

        // Each callback fills its own atomic holder, so the values are read safely even if the
        // callbacks come from threads other than the test's.
        AtomicReference<PublishedEditionContentModel> files = new AtomicReference<>();
        AtomicBoolean firstStage = new AtomicBoolean();
        AtomicBoolean secondStage = new AtomicBoolean();
        AtomicReference<ContentException> failure = new AtomicReference<>();
        AtomicReference<TemplateEdition> edition = new AtomicReference<>();
        AtomicBoolean editionReported = new AtomicBoolean();
        // The lambda receives the template edition built from the edition JSON. The wait below
        // needs both this lambda and secondStageComplete to have run.
        manager.downloadPublishedEdition(today, new IPublishedEditionListener() {
            @Override
            public void downloadedFileList(PublishedEditionContentModel fileList) {
                files.set(fileList);
            }

            @Override
            public void firstStageComplete(PublishedEditionContentModel model) {
                firstStage.set(true);
            }

            @Override
            public void secondStageComplete(Class<? extends IPublishedEditionDownloader> downloaderType) {
                secondStage.set(true);
            }

            @Override
            public void progressUpdate(String editionGuid, int stageProgress, int stageTotal, int current, int total) {
            }

            @Override
            public void failed(ContentException ex) {
                failure.set(ex);
            }
        }, templateEdition -> {
            edition.set(templateEdition);
            editionReported.set(true);
        }, false);

        // Waits for both the second stage and the edition callback, or for any failure. A failure
        // ends the wait early and is reported by the assertion that follows.
        TimesTestSupport.await(() -> (secondStage.get() && editionReported.get()) || failure.get() != null);
        assertNull("download failed: " + failure.get(), failure.get());
        // The file manifest of this edition lists five entries.
        assertEquals(5, files.get().size());
        assertTrue(firstStage.get());
        assertNotNull("the edition JSON did not become a template edition", edition.get());
        assertEquals(3, edition.get().getPageCount());
        // the edition's file names were turned into the urls their downloads are kept under
        assertTrue(edition.get().getImage().endsWith("/content/c2-ed-20261216/files/cover.png"));
        // With both stages finished, the downloads manager has no download left in progress.
        assertFalse(manager.getDownloadsManager().isDownloadInProgress());
    }

    @Test
    public void downloadedEditionsUpdateOfAnApplicationWithoutEditionsIsReported() {
        SdkManager sdk = TimesTestSupport.startSdk();
        // Cast to the concrete class to reach getMPublishedEditions. An empty model is seeded
        // there under the same id the listener is given.
        PublishedEditionsManager manager = (PublishedEditionsManager) sdk.getPublishedEditionsManager();
        PublishedEditionsModel noEditions = new PublishedEditionsModel();
        manager.getMPublishedEditions().put("app-without-editions", noEditions);
        AtomicReference<PublishedEditionsModel> reported = new AtomicReference<>();
        // Delivering an empty content list for that application must report the model already
        // stored, the same instance, not a new one.
        new UpdateDownloadedEditionsListener(new PublishedEditionsListener() {
            @Override
            public void publishedEditionsObtained(PublishedEditionsModel model) {
                reported.set(model);
            }

            @Override
            public void failed(ContentException ex) {
            }
        }, manager, "app-without-editions").deliverContent(Collections.emptyList());
        assertSame(noEditions, reported.get());
    }

    /**
     * A listener that ignores the file list, the first stage and progress. It counts each failure
     * callback and flags the second stage, and it is shared by both attempts of the retry test.
     */
    private static IPublishedEditionListener stageListener(AtomicInteger failures, AtomicBoolean secondStage) {
        return new IPublishedEditionListener() {
            @Override
            public void downloadedFileList(PublishedEditionContentModel fileList) {
            }

            @Override
            public void firstStageComplete(PublishedEditionContentModel model) {
            }

            @Override
            public void secondStageComplete(Class<? extends IPublishedEditionDownloader> downloaderType) {
                secondStage.set(true);
            }

            @Override
            public void progressUpdate(String editionGuid, int stageProgress, int stageTotal, int current, int total) {
            }

            @Override
            public void failed(ContentException ex) {
                failures.incrementAndGet();
            }
        };
    }

    @Test
    public void downloadThatFailedDownloadsWhenTriedAgain() {
        SdkManager sdk = TimesTestSupport.startSdk();
        IPublishedEditionsManager manager = sdk.getPublishedEditionsManager();
        PublishedEdition today = manager.findPublishedEdition("c2-ed-20261216", listEditions(manager));

        // Wi-Fi only on mobile data (the test device's network): the file manifest is not cached
        manager.setDownloadOnWifiOnly(true);
        AtomicInteger failures = new AtomicInteger();
        // No edition callback is passed because this attempt is only awaited for its failure.
        manager.downloadPublishedEdition(today, stageListener(failures, new AtomicBoolean()), null, false);
        TimesTestSupport.await(() -> failures.get() > 0);
        // Checked after the wait, so a second failure that arrived before the wait ended would
        // also fail here.
        assertEquals("the failure was reported once", 1, failures.get());

        // With the Wi-Fi restriction lifted, the same edition is downloaded again on the same
        // manager.
        manager.setDownloadOnWifiOnly(false);
        AtomicInteger retryFailures = new AtomicInteger();
        AtomicBoolean secondStage = new AtomicBoolean();
        // The second call must return true, meaning the failed first attempt does not prevent it.
        assertTrue(manager.downloadPublishedEdition(today, stageListener(retryFailures, secondStage), null, false));
        // Ends on the second stage or on any failure, so a failing retry does not keep the test
        // waiting.
        TimesTestSupport.await(() -> secondStage.get() || retryFailures.get() > 0);
        assertEquals(0, retryFailures.get());
        // Once the retry finishes, no download remains in progress.
        assertFalse(manager.getDownloadsManager().isDownloadInProgress());
    }
}
