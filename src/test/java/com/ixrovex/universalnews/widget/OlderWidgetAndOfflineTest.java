/*
 * Exercises the home-screen widget and the offline download service against the stub content
 * service under Robolectric. The widget test sends update broadcasts to the provider, reads rows
 * from the widget factory and checks the activity a tapped row starts. The offline tests drive the
 * download service by hand through a ServiceController, feeding it the start intents the app
 * queued. They then poll the per-section cache and the progress values in the default preferences.
 * startDownload prepares a known page order and a cancelled earlier run, and returns the live
 * service so a test can send it further commands.
 */
package com.ixrovex.universalnews.widget;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.ct.data.ContentProviders;
import com.cyvarix.next.data.DSCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.ixrovex.universalnews.navigation.OfflineDownloadService;
import com.ixrovex.universalnews.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget's stories of the fixed section, a tap on one, and offline reading, which stores every
 * section front for reading without a connection; on the stub content service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UniversalNewsApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class OlderWidgetAndOfflineTest {
    /**
     * The application under test, set in setUp; the preferences, cache reads and service starts
     * below all go through it.
     */
    private UniversalNewsApplication app;

    @Before
    public void setUp() {
        stubs.server.StubServers.startAll();
        Robolectric.setupContentProvider(ContentProviders.CTDSCacheContentProvider.class, "com.cyvarix.next.data.ct.content");
        app = (UniversalNewsApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Polls until done holds or 150 rounds pass; each round runs 100 ms of looper time and sleeps
     * 20 ms, so up to 15 s of looper time and 3 s of real sleep. It returns quietly on timeout, so
     * each caller asserts afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int round = 0; round < 150 && !done.getAsBoolean(); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Fetches the sections, sets the page order, drops the retries and cancels the download that other tests
     * left, then starts an offline download.
     */
    private org.robolectric.android.controller.ServiceController<OfflineDownloadService> startDownload(String... order)
            throws InterruptedException {
        // Loads the section list from the network and waits until the callback has stored a
        // result, so section data is in place before the download begins.
        java.util.concurrent.atomic.AtomicReference<Object> sections = new java.util.concurrent.atomic.AtomicReference<>();
        com.cyvarix.next.managers.DataManager.getInstance(app).getSections(
                com.cyvarix.next.managers.DataManager.DataSource.NETWORK, sections::set);
        await(() -> sections.get() != null);
        // commit, not apply, so the page order is written synchronously before the service can
        // read it.
        app.getSharedPreferences("frontpages", android.content.Context.MODE_PRIVATE).edit()
                .putStringSet("frontpage_order", java.util.Set.of(order)).commit();
        com.ixrovex.universalnews.util.ConnectivityChangeRetryManager.getInstance(app, () -> { }, true);
        // The cancel request queues a start intent. buildService takes that intent from the
        // shadow's started-service queue, creates the service and hands it the cancel as start id
        // 1.
        OfflineDownloadService.startActionDownloadCancel(app);
        org.robolectric.android.controller.ServiceController<OfflineDownloadService> service =
                Robolectric.buildService(OfflineDownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The offline request queues a second intent, which is delivered to the same service
        // instance as start id 2.
        OfflineDownloadService.startActionDownloadOffline(app);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        return service;
    }

    @Test
    public void theWidgetListsTheFixedSectionsStoriesAndATapOpensOne() throws Exception {
        // Empties the factory's static item list, so stories left by an earlier test cannot
        // satisfy the count wait below.
        TroncAppWidgetFactory.setContentItems(new ArrayList<ContentItem>());
        new TroncAppWidgetProvider().onReceive(app, new Intent(TroncAppWidgetProvider.UPDATE_LIST));
        TroncAppWidgetFactory factory = new TroncAppWidgetFactory(app, new Intent());
        await(() -> factory.getCount() > 0);
        // The fixed section in the stub data holds three stories; the first is the title checked
        // next.
        assertEquals(3, factory.getCount());

        RemoteViews row = factory.getViewAt(0);
        // Inflates the row's RemoteViews into a throwaway parent to read the title text actually
        // shown.
        TextView title = (TextView) row.apply(app, new FrameLayout(app)).findViewById(R.id.title_text);
        assertEquals("City council approves new downtown transit plan", title.getText().toString());

        // The same action carrying an extra_id is how a row tap arrives. The provider is expected
        // to start an activity with that story id and the widget as its source.
        new TroncAppWidgetProvider().onReceive(app, new Intent(TroncAppWidgetProvider.UPDATE_LIST)
                .putExtra("extra_id", "p2p-1002"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("p2p-1002", opened.getStringExtra("p2pid-key"));
        assertEquals("src-widget", opened.getStringExtra("source-key"));
    }

    @Test
    public void offlineReadingStoresEverySectionFront() throws Exception {
        java.util.concurrent.atomic.AtomicReference<Object> sections = new java.util.concurrent.atomic.AtomicReference<>();
        com.cyvarix.next.managers.DataManager.getInstance(app).getSections(
                com.cyvarix.next.managers.DataManager.DataSource.NETWORK, sections::set);
        await(() -> sections.get() != null);
        OfflineDownloadService.startActionDownloadOffline(app);
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(OfflineDownloadService.class, start).create().startCommand(0, 1);
        // Waits until section "3" has cached content, then reads sections 1 to 3.
        await(() -> DSCacheInterface.PullContentFromCache(app, "3").size() > 0);
        List<String> titles = new ArrayList<>();
        // Titles from all three sections are pooled, so each assertion checks only that the story
        // landed in some section's cache.
        for (String section : new String[]{"1", "2", "3"}) {
            for (ContentItem item : DSCacheInterface.PullContentFromCache(app, section)) {
                titles.add(item.get_title());
            }
        }
        assertTrue(titles.toString(), titles.contains("Heat wave expected to break by the weekend"));
        assertTrue(titles.toString(), titles.contains("Star forward signs three-year extension"));
        assertTrue(titles.toString(), titles.contains("Summer film festival announces lineup"));
    }

    @Test
    public void offlineReadingStartsAfterAFailedStartAndResumesAtTheFirstSectionNotDone() throws Exception {
        // every page switched off: the list of pages to download comes back empty
        org.robolectric.android.controller.ServiceController<OfflineDownloadService> service = startDownload(
                "000|1000000|false", "001|1000003|false", "002|1|false", "003|2|false", "004|3|false", "005|4|false");
        // Runs 40 fixed rounds (4 s of looper time, 2 s of sleep), because a download that finds
        // no pages leaves no state to poll for.
        for (int round = 0; round < 40; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Removes the all-off page order before the restart, so the restart no longer gets an
        // empty page list from it.
        app.getSharedPreferences("frontpages", android.content.Context.MODE_PRIVATE).edit().clear().commit();
        // one of the four sections was done before
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, 1f)
                .putInt(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_PREF, 4).commit();
        // Start id 3 on the same instance. With progress 1 of 4 recorded, sections "2" and "3"
        // must be filled while "1" stays empty.
        service.startCommand(0, 3);
        await(() -> DSCacheInterface.PullContentFromCache(app, "3").size() > 0);
        assertTrue(DSCacheInterface.PullContentFromCache(app, "2").size() > 0);
        assertEquals(0, DSCacheInterface.PullContentFromCache(app, "1").size());
    }

    @Test
    public void aSectionThatComesBackEmptyMidwayIsRetriedBeforeTheDownloadCompletes() throws Exception {
        // the photos section (galleries only: no story of the download's types) second of the four
        startDownload("000|1000000|true", "001|1000003|true", "002|1|true", "003|4|true", "004|2|true", "005|3|true");
        // The wait ends when the progress value reaches 2; the -1 default keeps a missing key from
        // ending it.
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        await(() -> prefs.getFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, -1f) == 2f);
        // Ten more rounds (1 s of looper time) give the service the chance to move past 2 before
        // the assertion checks that it stayed there.
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // not done while the photos section waits for its retry
        assertEquals(2f, prefs.getFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, -1f), 0f);

        // Reads the retry manager's static receiver field by reflection and delivers a
        // connectivity broadcast to it directly, as the system would on a network change.
        java.lang.reflect.Field receiver = com.ixrovex.universalnews.util.ConnectivityChangeRetryManager.class.getDeclaredField("mChangeReceiver");
        receiver.setAccessible(true);
        ((android.content.BroadcastReceiver) receiver.get(null)).onReceive(app, new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Progress -1 marks completion. This wait defaults to 0 so that a missing key cannot end
        // it early; after it, sections 2 and 3 must both be cached.
        await(() -> prefs.getFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, 0f) == -1f);
        assertEquals(-1f, prefs.getFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, 0f), 0f);
        assertTrue(DSCacheInterface.PullContentFromCache(app, "2").size() > 0);
        assertTrue(DSCacheInterface.PullContentFromCache(app, "3").size() > 0);
    }
}
