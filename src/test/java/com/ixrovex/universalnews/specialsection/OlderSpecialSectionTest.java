/*
 * Tests the main screen's special section tab behind its purchase gate, under Robolectric against
 * the stub servers. Each test starts logged out. openSpecialSection builds a new main screen,
 * waits for its tabs, moves the pager to the second page and waits on the caller's predicate. The
 * subscriber test first grants a subscription on the stub server and logs in through the login
 * flow before opening the tab.
 */
package com.ixrovex.universalnews.specialsection;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.ct.data.ContentProviders;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.subscription.apiutils.Flows;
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
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The special section tab of the main screen: its places behind the purchase gate, which stays shut for a reader who
 * has not paid and opens for a subscriber.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UniversalNewsApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class OlderSpecialSectionTest {

    @Before
    public void setUp() {
        stubs.server.StubServers.startAll();
        Robolectric.setupContentProvider(ContentProviders.CTDSCacheContentProvider.class, "com.cyvarix.next.data.ct.content");
        // Logging out first makes each test start as a reader who has not paid.
        AuthManager.Instance.logOut(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits for both texts so the pager exists with its pages, then shows index 1, the second
     * page.
     */
    private List<String> openSpecialSection(java.util.function.Predicate<List<String>> done) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        OlderAppTest.waitForTexts(main, t -> t.contains("Best Restaurants") && t.contains("News"));
        ((ViewPager) main.findViewById(R.id.s2s_view_pager)).setCurrentItem(1);
        return OlderAppTest.waitForTexts(main, done);
    }

    @Test
    public void theGateStaysShutForAReaderWhoHasNotPaid() throws Exception {
        List<String> texts = openSpecialSection(t -> t.contains("Get access"));
        assertTrue(texts.toString(), texts.contains("Get access"));
        // A place name must not appear while the gate shows.
        assertFalse(texts.toString(), texts.contains("Copper Ladle"));
    }

    @Test
    public void aSubscriberSeesThePlacesInRankOrder() throws Exception {
        // Grants a subscription on the stub server before the login below.
        stubs.server.OlderServer.grantSubscription("E1002", "DIGITAL", 1924991999000L);
        AtomicReference<AuthManager.AuthResponse> login = new AtomicReference<>();
        // The callback stores the response; the loop idles the main looper so a callback posted
        // there can run, for up to 100 rounds.
        Flows.performLogin(RuntimeEnvironment.getApplication(), "subscriber@news.example", "subscribed1",
                (response, error) -> login.set(response));
        for (int round = 0; round < 100 && login.get() == null; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        List<String> texts = openSpecialSection(t -> t.contains("Blue Heron Kitchen"));
        assertFalse(texts.toString(), texts.contains("Get access"));
        // Texts come in depth-first order, so a smaller index means earlier on screen: Copper
        // Ladle must be present and listed before Blue Heron Kitchen.
        assertTrue(texts.toString(), texts.indexOf("Copper Ladle") >= 0 && texts.indexOf("Copper Ladle") < texts.indexOf("Blue Heron Kitchen"));
    }
}
