/*
 * Runs the watch's data-layer exchange end to end under Robolectric. setUp starts the stub servers
 * and registers the cache provider. Each test then writes a "/command" data item and advances the
 * main looper until the app reacts. The first test collects the titles of changed items under
 * "/article/". The second sends a save command for one story id, then reads the app's Saved screen
 * through the shared text-waiting helper.
 */
package com.ixrovex.universalnews.wear;

import android.content.Intent;
import android.os.Looper;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.data.ContentProviders;
import com.dorbeza.start.StartProgram;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.OlderAppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch asks for the stories (a "get_articles" command in the data layer) and gets the fixed section's stories
 * as data items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UniversalNewsApplication.class)
public class OlderWearTest {

    @Before
    public void setUp() {
        // Starts every stub backend before each test, so the app's network fetches get answers
        // from local servers.
        stubs.server.StubServers.startAll();
        // Registers the cache content provider under the authority the app's cache reads use, so
        // queries to it reach a live provider instance in this test.
        Robolectric.setupContentProvider(ContentProviders.CTDSCacheContentProvider.class, "com.cyvarix.next.data.ct.content");
    }

    @Test
    public void theWatchAskingForStoriesGetsTheFixedSectionsStories() throws Exception {
        // Drains main-looper work queued during application start before the data layer is
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        // Copy-on-write list, because the listener may add titles on another thread while the
        // polling loop below reads its size.
        List<String> titles = new CopyOnWriteArrayList<>();
        Wearable.DataApi.addListener(client, events -> {
            for (DataEvent event : events) {
                // Only changed items under "/article/" count, so the "/command" item this test
                // writes below is not taken for a story.
                if (event.getType() == DataEvent.TYPE_CHANGED && event.getDataItem().getUri().getPath().startsWith("/article/")) {
                    titles.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString("wearable_title_key"));
                }
            }
        });
        PutDataMapRequest command = PutDataMapRequest.create("/command");
        command.getDataMap().putString("command", "get_articles");
        Wearable.DataApi.putDataItem(client, command.asPutDataRequest());
        // Polls at most 100 rounds, each running 100 ms of looper time and sleeping 20 ms of real
        // time so background threads can progress. That is up to 10 s of looper time, and the loop
        // stops early once three titles have arrived.
        for (int round = 0; round < 100 && titles.size() < 3; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The collected titles are the failure message, so a miss shows what did arrive.
        assertTrue(titles.toString(), titles.contains("City council approves new downtown transit plan"));
        assertTrue(titles.toString(), titles.contains("Library system extends weekend hours"));
    }

    @Test
    public void aSaveFromTheWatchKeepsTheStoryInSaved() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        PutDataMapRequest command = PutDataMapRequest.create("/command");
        command.getDataMap().putString("command", "save");
        command.getDataMap().putString("p2p_id", "p2p-3001");
        // The save command is written before the main screen is built, so the app has to pick it
        // up from the data layer without any activity open.
        Wearable.DataApi.putDataItem(new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build(),
                command.asPutDataRequest());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Waits for the fixed section's first story, which shows that the main screen has loaded,
        // before switching to Saved.
        OlderAppTest.waitForTexts(main, t -> t.contains("City council approves new downtown transit plan"));
        StartProgram.tap(main.getWindow().getDecorView(), "Saved");
        // The story saved as p2p-3001 is expected to show under Saved once the wait's predicate
        // holds.
        List<String> texts = OlderAppTest.waitForTexts(main, t -> t.contains("Summer film festival announces lineup"));
        assertTrue(texts.toString(), texts.contains("Summer film festival announces lineup"));
    }
}
