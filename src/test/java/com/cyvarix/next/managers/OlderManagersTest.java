package com.cyvarix.next.managers;

import android.content.Context;
import android.os.Looper;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.data.ContentProviders;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.subscription.apiutils.Flows;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving stories, followed topics, the order of the front pages, newsletters and the files the current version
 * takes over from this one (favorites.json, alerts.json, subscription.json), on the stub servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UniversalNewsApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class OlderManagersTest {
    private UniversalNewsApplication app;

    @Before
    public void setUp() {
        stubs.server.StubServers.startAll();
        Robolectric.setupContentProvider(ContentProviders.CTDSCacheContentProvider.class, "com.cyvarix.next.data.ct.content");
        app = (UniversalNewsApplication) RuntimeEnvironment.getApplication();
        AuthManager.Instance.logOut(app);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int round = 0; round < 100 && !done.getAsBoolean(); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private JSONArray jsonArrayFile(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        await(file::exists);
        return new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private ContentItem story(String id) throws Exception {
        AtomicReference<ContentItem> item = new AtomicReference<>();
        new Thread(() -> item.set(DSWebCacheInterface.PullSingleContentItem(app, id, "1000001", 0, 1, "full",
                "Article,BlogPost,Columnist,Column", true, null, true))).start();
        await(() -> item.get() != null);
        return item.get();
    }

    @Test
    public void aSavedStoryIsOnTheSavedPageAndHandedOnInFavoritesJson() throws Exception {
        ContentItem story = story("p2p-1002");
        SaveManager saves = SaveManager.getInstance(app);
        assertTrue(saves.save(story));
        assertTrue(saves.isSaved("p2p-1002"));

        new File(app.getFilesDir(), "favorites.json").delete();
        saves.migrateSaved();
        JSONArray favorites = jsonArrayFile("favorites.json");
        assertEquals(1, favorites.length());
        assertEquals("http://www.news.example/1002-story.html", favorites.getJSONObject(0).getString("contenturl"));

        assertTrue(saves.unsave("p2p-1002"));
        assertFalse(saves.isSaved("p2p-1002"));
    }

    @Test
    public void alertsJsonHasTheOptInAndTheSegmentsTheReaderFollows() throws Exception {
        AtomicReference<String> ready = new AtomicReference<>();
        AuthManager.Instance.init(app, (response, error) -> ready.set("done"), true);
        await(() -> ready.get() != null);
        com.ixrovex.universalnews.notifications.UAUtils.addTag("sports", "Sports");

        File alerts = new File(app.getFilesDir(), "alerts.json");
        alerts.delete();
        app.migrateUASegmentInfo();
        await(alerts::exists);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(alerts.toPath()), StandardCharsets.UTF_8));
        assertTrue(json.getBoolean("isUserOptedIn"));
        JSONArray segments = json.getJSONArray("Segments");
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < segments.length(); i++) {
            tags.add(segments.getString(i));
        }
        assertTrue(tags.toString(), tags.contains("sports"));
    }

    @Test
    public void aSignedOnSubscriberIsHandedOnInSubscriptionJson() throws Exception {
        stubs.server.OlderServer.grantSubscription("E1002", "DIGITAL", 1924991999000L);
        AtomicReference<AuthManager.AuthResponse> login = new AtomicReference<>();
        Flows.performLogin(app, "subscriber@news.example", "subscribed1", (response, error) -> login.set(response));
        await(() -> login.get() != null);
        assertEquals(AuthManager.AuthResponse.Success, login.get());

        File file = new File(app.getFilesDir(), "subscription.json");
        file.delete();
        app.initAuthManager();
        await(file::exists);
        JSONObject user = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("user");
        assertEquals("Subscriber", user.getString("display_name"));
        assertEquals("subscriber@news.example", user.getString("email"));
        assertEquals("E1002", user.getString("ssor_id"));
        assertEquals(1924991999000L, user.getJSONObject("subscription").getLong("expiration_date"));
        assertEquals("DIGITAL", user.getJSONObject("subscription").getJSONArray("subscription_levels").getString(0));
    }

    @Test
    public void aFollowedTopicBecomesAFrontPageWithItsStories() throws Exception {
        TaxonomyItem transit = new TaxonomyItem();
        transit.setId("t-transit");
        transit.setName("Transit");
        assertTrue(TopicManager.getInstance(app).follow(transit));
        assertTrue(TopicManager.getInstance(app).isFollowed(transit));

        AtomicReference<ArrayList<ContentItem>> stories = new AtomicReference<>();
        new Thread(() -> stories.set(DSWebCacheInterface.PullFollowingSectionAndCache(app, "t-transit", 100, true))).start();
        await(() -> stories.get() != null);
        List<String> titles = new ArrayList<>();
        for (ContentItem item : stories.get()) {
            titles.add(item.get_title());
        }
        assertTrue(titles.toString(), titles.contains("City council approves new downtown transit plan"));
        assertFalse(titles.toString(), titles.contains("Heat wave expected to break by the weekend"));

        AtomicReference<List<FrontPageItem>> pages = new AtomicReference<>();
        DataManager.getInstance(app).getFrontPageItems(true, (success, result) -> pages.set((List<FrontPageItem>) result));
        await(() -> pages.get() != null);
        assertEquals("Transit", pages.get().get(pages.get().size() - 1).getName());
        assertTrue(TopicManager.getInstance(app).unfollow(transit));
    }

    @Test
    public void aFollowedTopicPulledAgainWithinFiveMinutesComesFromTheCache() throws Exception {
        AtomicReference<ArrayList<ContentItem>> stories = new AtomicReference<>();
        new Thread(() -> stories.set(DSWebCacheInterface.PullFollowingSectionAndCache(app, "t-transit", 100, true))).start();
        await(() -> stories.get() != null);
        assertFalse(stories.get().isEmpty());

        ArrayList<ContentItem> again = DSWebCacheInterface.PullFollowingSectionAndCache(app, "t-transit", 100, false);
        List<String> titles = new ArrayList<>();
        for (ContentItem item : again) {
            titles.add(item.get_title());
        }
        assertTrue(titles.toString(), titles.contains("City council approves new downtown transit plan"));
    }

    @Test
    public void reorderedAndHiddenFrontPagesKeepTheirOrder() throws Exception {
        AtomicReference<Object> sections = new AtomicReference<>();
        DataManager.getInstance(app).getSections(DataManager.DataSource.NETWORK, result -> sections.set(result));
        await(() -> sections.get() != null);
        AtomicReference<List<FrontPageItem>> pages = new AtomicReference<>();
        DataManager.getInstance(app).getFrontPageItems(false, (success, result) -> pages.set((List<FrontPageItem>) result));
        await(() -> pages.get() != null);
        List<FrontPageItem> items = new ArrayList<>(pages.get());
        assertTrue(items.size() >= 6);

        FrontPageItem sports = null;
        for (FrontPageItem item : items) {
            if ("Sports".equals(item.getName())) {
                sports = item;
            }
        }
        items.remove(sports);
        items.add(0, sports);
        items.get(items.size() - 1).setEnabled(false);
        String hidden = items.get(items.size() - 1).getName();
        DataManager.getInstance(app).persistFrontPageItemsOrder(items);

        pages.set(null);
        DataManager.getInstance(app).getFrontPageItems(true, (success, result) -> pages.set((List<FrontPageItem>) result));
        await(() -> pages.get() != null);
        assertEquals("Sports", pages.get().get(0).getName());
        assertEquals(items.size() - 1, pages.get().size());
        for (FrontPageItem item : pages.get()) {
            assertFalse(hidden.equals(item.getName()));
        }
    }

    @Test
    public void aNewsletterSignUpIsFoundWhenTheReadersNewslettersAreFetched() throws Exception {
        NewsletterManager newsletters = NewsletterManager.getInstance(app);
        AtomicReference<Boolean> signedUp = new AtomicReference<>();
        newsletters.subscribeNewsletter("reader@news.example", "esp", "101", "lanews", "app", signedUp::set);
        await(() -> signedUp.get() != null);
        assertTrue(signedUp.get());

        AtomicReference<Boolean> fetched = new AtomicReference<>();
        newsletters.getUserNewsletters("reader@news.example", fetched::set);
        await(() -> fetched.get() != null);
        assertTrue(fetched.get());
        assertTrue(newsletters.isNewletterSubscribed("101"));
        assertFalse(newsletters.isNewletterSubscribed("202"));
    }
}
