/*
 * Builds the loading screen fragment for one published edition in a plain AppCompat activity and
 * follows it through a real download of that edition. The SDK is started and its config loaded
 * first. The edition is found in the list fetched by listEditions and handed to the screen before
 * it is attached. The texts are checked right after commitNow. The download is then run through
 * the manager with a listener that keeps the last stage progress, and the label and progress bar
 * are checked once the second stage is reported. The screen is not given that listener, so it must
 * follow the manager's download by itself.
 */
package com.sollario.timessdk;

import android.app.Application;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.android.controller.ActivityController;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.timessdk.data.model.PublishedEdition;
import com.sollario.timessdk.data.model.PublishedEditionContentModel;
import com.sollario.timessdk.data.model.PublishedEditionsModel;
import com.sollario.timessdk.sdk.SdkManager;
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader;
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager;
import com.sollario.timessdk.ui.fragment.published.PublishedEditionLoadingScreen;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The screen shown while a published edition downloads: the app's copyright and the edition's
 * name and date at once, then the download's progress and the "opening" label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class PublishedLoadingScreenTest {

    @After
    public void tearDown() {
        TimesTestSupport.reset();
    }

    /**
     * The same list fetch as in the other tests, except that a failure only ends the wait, so a
     * failed fetch returns null instead of failing here.
     */
    private static PublishedEditionsModel listEditions(IPublishedEditionsManager manager) {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<PublishedEditionsModel> list = new AtomicReference<>();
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
                        done.set(true);
                    }
                });
        TimesTestSupport.await(done::get);
        return list.get();
    }

    @Test
    public void loadingScreenFollowsTheEditionDownload() {
        SdkManager sdk = TimesTestSupport.startSdk();
        // The config is loaded before the screen is built; the styling check below reads it from
        // the SDK.
        TimesTestSupport.loadConfig(sdk);
        IPublishedEditionsManager manager = sdk.getPublishedEditionsManager();
        PublishedEdition today = manager.findPublishedEdition("c2-ed-20261216", listEditions(manager));

        // an AppCompat activity, whose inflater makes the screen's AppCompat text views
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup, so its AppCompat views are inflated under
        // an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        PublishedEditionLoadingScreen screen = new PublishedEditionLoadingScreen();
        // The edition is given before the fragment is added, so its texts can be filled as soon as
        // the view exists.
        screen.setMPublishedEdition(today);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        View root = screen.getView();
        TextView copyright = root.findViewById(R.id.published_loading_copyright);
        TextView date = root.findViewById(R.id.published_loading_editionDate);
        TextView name = root.findViewById(R.id.published_loading_editionName);
        TextView label = root.findViewById(R.id.published_loading_downloadLabel);
        ProgressBar progress = root.findViewById(R.id.published_loading_progressBar);

        assertEquals("© The Daily Ledger", String.valueOf(copyright.getText()));
        // Compared with the SDK's own formatting of the edition date, so the expected text follows
        // whatever format it uses.
        assertEquals(sdk.formatTimeStampToDate(today.getEditionDate()), String.valueOf(date.getText()));
        // the config's reader styling asks for the edition's own name on this screen
        assertTrue(sdk.getConfigModel().getStyling().getReader().getUseEditionNameLoadingScreen());
        assertEquals(today.getName(), String.valueOf(name.getText()));
        // the "opening" label shows at once unless editions download while being read, when it waits
        // for the download's first stage
        String opening = activity.getString(R.string.published_loading_opening);
        // Covers both modes in one check: the label is the opening text at once exactly when the
        // SDK does not download while reading.
        assertEquals(!sdk.shouldDownloadWhileReading(), opening.equals(String.valueOf(label.getText())));

        AtomicBoolean secondStage = new AtomicBoolean();
        // Index 0 holds the last stage progress and index 1 the stage total, both -1 until a
        // progress update arrives. An array lets the anonymous listener write them.
        int[] lastStage = {-1, -1};
        AtomicReference<ContentException> failure = new AtomicReference<>();
        manager.downloadPublishedEdition(today, new IPublishedEditionListener() {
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
                lastStage[0] = stageProgress;
                lastStage[1] = stageTotal;
            }

            @Override
            public void failed(ContentException ex) {
                failure.set(ex);
            }
        }, templateEdition -> {
        }, false);
        // Ends on the second stage or on a failure; a failure then fails the next assertion with
        // its message.
        TimesTestSupport.await(() -> secondStage.get() || failure.get() != null);
        assertNull("download failed: " + failure.get(), failure.get());

        // After the download the label shows the opening text in either mode.
        assertEquals(opening, String.valueOf(label.getText()));
        // the bar shows the download's last stage progress
        assertTrue(lastStage[1] > 0);
        // The bar's maximum and progress must equal the stage total and progress of the last
        // progressUpdate. The stage total being above zero proves at least one update arrived.
        assertEquals(lastStage[1], progress.getMax());
        assertEquals(lastStage[0], progress.getProgress());
    }
}
