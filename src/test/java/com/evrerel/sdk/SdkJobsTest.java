/*
 * Runs the SDK inside a host application and checks that its controller reaches content served by
 * the stub servers. HostApp starts the stubs and the SDK around super.onCreate, so each test
 * begins with the SDK started. The first helper subscribes to an Observable and pumps the main
 * looper until one item or one error arrives. The test awaits each load through it in turn.
 */
package com.evrerel.sdk;

import android.os.Looper;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import stubs.server.ContentServer;
import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK in a host application: its controller, factories and content manager load from the stubs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkJobsTest.HostApp.class)
public class SdkJobsTest {

    /** A host app as the SDK expects one: it initializes and starts the SDK. */
    public static class HostApp extends WapoApplication {
        @Override
        public void onCreate() {
            StubServers.startAll();
            WapoSDK.initialize(this);
            super.onCreate();
            WapoSDK.start();
        }

        /**
         * Left empty, so the tests schedule no background sync.
         */
        @Override
        public void updateAndScheduleBackgroundSync() {
        }
    }

    /**
     * Runs up to 100 rounds. Each round advances the main looper by 100 ms and sleeps 50 ms of
     * real time so work on other threads can finish, and the loop stops at the first item or
     * error. The assertion message is the error list. Only the first item is returned.
     */
    private static <T> T first(Observable<T> source) throws InterruptedException {
        List<T> found = new ArrayList<>();
        List<Throwable> failed = new ArrayList<>();
        source.subscribe(found::add, failed::add);
        for (int i = 0; i < 100 && found.isEmpty() && failed.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(String.valueOf(failed), failed.isEmpty() && !found.isEmpty());
        return found.get(0);
    }

    @Test
    public void controllerLoadsSectionFrontAndArticle() throws Exception {
        WapoAppController controller = WapoSDK.AppController.getAppController();
        assertTrue(controller.getNavigation() instanceof WapoMainNavigation);

        List<Section> pages = first(controller.getPageManager().getPages());
        assertEquals("news", pages.get(0).getBundleName());
        // Asks for the front of the bundle that getPages listed first.
        PageBuilderAPIResponse front = first(controller.getPageManager().updatePage("news", true));
        assertEquals("News", front.getName());

        ArticleModel article = first(controller.getArticleManager().getArticle(
                ContentServer.base() + "/news/harbor-bridge", false, true));
        assertEquals("Harbor bridge reopens after two years of repairs", article.getTitle());
    }
}
