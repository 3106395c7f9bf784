/*
 * Loads the app's bundled config from a raw resource and initializes the paywall and entitlement
 * helpers with it before each test. The tests then check the article meter and the subscriber
 * gate. The meter test reads its limit from the config, so it follows whatever count that config
 * holds. The subscriber test stores a user, grants the subscription on the stub account server,
 * requests an entitlement check and polls until the helper reports premium.
 */
package com.main.paywall;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.main.paywall.database.DataHelper;
import com.main.paywall.model.ArticleMeta;
import com.main.paywall.network.model.CommonUser;
import com.main.paywall.util.NavigaHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paywall on the app's bundled config: the article meter, and a subscriber's entitlement read from the account API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaywallHelperTest {

    private Context context;
    private com.dorbeza.config.AppConfig appConfig;

    @Before
    public void setUp() throws Exception {
        // Stub servers start first, since the entitlement check later goes to them.
        StubServers.startAll();
        context = RuntimeEnvironment.getApplication();
        // try-with-resources closes the raw resource stream once Gson has parsed it.
        try (InputStreamReader reader = new InputStreamReader(
                context.getResources().openRawResource(com.dorbeza.R.raw.config), StandardCharsets.UTF_8)) {
            appConfig = new Gson().fromJson(reader, com.dorbeza.config.AppConfig.class);
        }
        PaywallHelper.getInstance().init(context, appConfig.getPaywall(), appConfig, "", null);
        NavigaHelper.init(context, appConfig);
    }

    /**
     * Each n gives a distinct free story URL, so the meter counts each one as a separate article.
     */
    private static ArticleMeta article(int n) {
        return new ArticleMeta("https://www.example.com/story-" + n, "free");
    }

    @Test
    public void theMeterLetsThroughTheConfiguredArticlesEachOnceThenBlocks() {
        int limit = appConfig.getPaywall().getMaxArticleCount();
        // Articles 0 to limit-1 all pass; with a limit of 5, for example, articles 0 to 4 pass and
        // article 5 is the first one blocked.
        for (int n = 0; n < limit; n++) {
            assertFalse("article " + n, PaywallHelper.getInstance().isAtLimit(article(n)));
        }
        // reading one again doesn't count
        assertFalse(PaywallHelper.getInstance().isAtLimit(article(0)));
        // The stored count equals the limit, which shows the repeat read of article 0 was not
        // counted.
        assertEquals(limit, com.main.paywall.util.Preferences.getCurrentArticleCount());
        assertTrue(PaywallHelper.getInstance().isAtLimit(article(limit)));
    }

    @Test
    public void subscriberOnlyStoriesAreBlockedUntilTheEntitlementServiceSaysSubscriber() throws Exception {
        ArticleMeta paidOnly = new ArticleMeta("https://www.example.com/exclusive", "paidOnly");
        // A paidOnly story is blocked for a reader without entitlement, even though the meter has
        // not been used.
        assertTrue(PaywallHelper.getInstance().isAtLimit(paidOnly));

        CommonUser user = new CommonUser();
        user.email = "subscriber@example.com";
        user.guid = "E1002";
        // Storing the user does not by itself make them premium; the test expects only the
        // entitlement check below to do that.
        DataHelper.setPaywallUser(user, "EMAIL");
        assertFalse(PaywallHelper.getInstance().isPremiumUser());

        stubs.server.AppServer.grantSubscription(user.email);
        NavigaHelper.getInstance().checkEntitler(user);
        // Polls up to 100 times, sleeping 50 ms and running 50 ms of looper time each round, which
        // gives the asynchronous check about 5 s to land.
        for (int i = 0; i < 100 && !PaywallHelper.getInstance().isPremiumUser(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(PaywallHelper.getInstance().isPremiumUser());
        assertFalse(PaywallHelper.getInstance().isAtLimit(paidOnly));
    }
}
