/*
 * Exercises reading from a running main screen under Robolectric: a story picked from a section,
 * the read-history preference, the premium meter wall and search. It also covers the photo
 * gallery, a newsletter sign-up inside a story, in-story links, web stories and the full-screen
 * video player. Before each test the stub servers start, the cache provider is registered and the
 * reader is logged out. The main screen is then built and waited on until its first headline
 * shows, so every test starts from a loaded, signed-out screen held in the main field. Waits reuse
 * OlderAppTest.waitForTexts, and the find and searchView helpers walk the view tree depth-first to
 * locate a view to act on.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.content.Intent;
import android.os.Looper;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.ct.data.ContentProviders;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.dorbeza.start.StartProgram;
import com.ixrovex.authentication.management.AuthManager;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading from the main screen: a story picked on a section front, the meter wall of a premium story, and the
 * full-screen video player on the stub catalog, and a search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UniversalNewsApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class OlderReadingTest {
    /**
     * Shared by every test and helper; set only in setUp.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        stubs.server.StubServers.startAll();
        Robolectric.setupContentProvider(ContentProviders.CTDSCacheContentProvider.class, "com.cyvarix.next.data.ct.content");
        // Logging out first makes premium stories start unauthorized, which the meter wall test
        // relies on.
        AuthManager.Instance.logOut(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The first headline marks the main screen as loaded.
        OlderAppTest.waitForTexts(main, t -> t.contains("City council approves new downtown transit plan"));
    }

    /**
     * Calls PullContentSection on a separate thread while this thread keeps idling the main
     * looper, so any work the call posts to the main thread can run; the AtomicReference carries
     * the result across threads, and null is returned if 100 rounds pass without one.
     */
    private ArrayList<ContentItem> section(String id) throws InterruptedException {
        AtomicReference<ArrayList<ContentItem>> items = new AtomicReference<>();
        new Thread(() -> items.set(DSWebCacheInterface.PullContentSection(main, id, 0, 20, "full",
                "Article,BlogPost,Column,Gallery,Video", false, null, true))).start();
        for (int round = 0; round < 100 && items.get() == null; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return items.get();
    }

    @Test
    public void aStoryPickedOnTheFrontShowsItsBody() throws Exception {
        // Passes the section id, that section's fetched items and the chosen story's id.
        main.onContentItemSelected("1", section("1"), "p2p-1002");
        List<String> texts = OlderAppTest.waitForTexts(main,
                t -> t.contains("A marine layer should bring relief starting Saturday."));
        assertTrue(texts.toString(), texts.contains("Heat wave expected to break by the weekend"));
        assertTrue(texts.toString(), texts.contains("A marine layer should bring relief starting Saturday."));
    }

    @Test
    public void aStoryMarkedReadKeepsTheStoriesReadBefore() throws Exception {
        // Seeds the read list as a JSON array with one earlier id, so the check below can tell
        // adding from replacing.
        com.cyvarix.next.data.DSCacheStoreHelper.setGlobalPrefValue(main, "key_already_read", "[\"p2p-read-before\"]");
        main.onMarkContentItemRead("p2p-read-now");
        // Polls the stored value up to 100 times, 20 ms apart and without idling the main looper,
        // until the new id appears.
        for (int round = 0; round < 100 && !com.cyvarix.next.data.DSCacheAccessHelper.getGlobalPrefValue(main, "key_already_read").contains("p2p-read-now"); round++) {
            Thread.sleep(20);
        }
        String stored = com.cyvarix.next.data.DSCacheAccessHelper.getGlobalPrefValue(main, "key_already_read");
        assertTrue(stored, stored.contains("p2p-read-now") && stored.contains("p2p-read-before"));
    }

    @Test
    public void aPremiumStoryIsBehindTheMeterWallUntilTheReaderUsesAFreeStory() throws Exception {
        // This story is premium, so the meter wall shows instead of the body, with a count of zero
        // of three for a logged-out reader.
        main.onContentItemSelected("1", section("1"), "p2p-1001");
        List<String> texts = OlderAppTest.waitForTexts(main, t -> t.contains("Read now"));
        assertTrue(texts.toString(), texts.contains("You have read 0 of 3 free premium stories."));

        main.findViewById(R.id.read_now_button).performClick();
        // The wait inverts the check and ends once Read now has left the screen.
        texts = OlderAppTest.waitForTexts(main, t -> !t.contains("Read now"));
        assertFalse(texts.toString(), texts.contains("Read now"));
        // After using a free story the reader must be authorized for this one.
        assertTrue(AuthManager.Instance.isAuthorized(main, "p2p-1001"));
    }

    /**
     * Depth-first search for the first SearchView at or under the view; null if none is found.
     */
    private static android.support.v7.widget.SearchView searchView(android.view.View view) {
        if (view instanceof android.support.v7.widget.SearchView) {
            return (android.support.v7.widget.SearchView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.support.v7.widget.SearchView found = searchView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aSearchListsTheStoriesWhoseTitlesHoldTheWords() throws Exception {
        shadowOf(main).clickMenuItem(R.id.search);
        // Waits on a predicate that ignores the texts and only checks that a SearchView now
        // exists.
        OlderAppTest.waitForTexts(main, t -> searchView(main.getWindow().getDecorView()) != null);
        // setQuery with submit set to true runs the search at once.
        searchView(main.getWindow().getDecorView()).setQuery("weekend", true);
        // Waits for one matching title, then checks that another match is listed and that a title
        // without the word is not.
        List<String> texts = OlderAppTest.waitForTexts(main, t -> t.contains("Library system extends weekend hours"));
        assertTrue(texts.toString(), texts.contains("Heat wave expected to break by the weekend"));
        assertFalse(texts.toString(), texts.contains("City council approves new downtown transit plan"));
    }

    /** The first view of the type under the given one that passes the check. */
    private static <T extends android.view.View> T find(android.view.View view, Class<T> type, java.util.function.Predicate<T> check) {
        // Tests the view itself first, then its children in order, so the first match in pre-order
        // wins; for a view that is not a group the loop ends at once.
        if (type.isInstance(view) && check.test(type.cast(view))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type, check);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void tap(String text) throws InterruptedException {
        // Waits until the text is on screen so the tap does not land on a screen still loading;
        // work started by the tap runs during the caller's next wait.
        OlderAppTest.waitForTexts(main, t -> t.contains(text));
        StartProgram.tap(main.getWindow().getDecorView(), text);
    }

    @Test
    public void thePhotosCardOpensTheGalleryAndSwipes() throws Exception {
        tap("Photos");
        // A date label on the Photos front opens the gallery, whose counter starts at 1/3.
        tap("Jun 09, 2017");
        OlderAppTest.waitForTexts(main, t -> t.contains("1/3"));
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vpPhotoVideoPager)).setCurrentItem(1);
        // Pager index 1 is the second of three photos, so the counter must read 2/3.
        List<String> texts = OlderAppTest.waitForTexts(main, t -> t.contains("2/3"));
        assertTrue(texts.toString(), texts.contains("2/3"));
    }

    @Test
    public void aStoryOfTheNewsFrontOffersItsNewsletterAndSignsUp() throws Exception {
        tap("City council approves new downtown transit plan");
        // Opening the story shows the meter wall, and Read now passes it to the body, where the
        // newsletter offer appears.
        tap("Read now");
        OlderAppTest.waitForTexts(main, t -> t.contains("Today's Headlines"));
        ((android.widget.EditText) main.findViewById(R.id.newsletter_email)).setText("reader@news.example");
        // With the email field filled, Enter submits the sign-up.
        tap("Enter");
        List<String> texts = OlderAppTest.waitForTexts(main, t -> t.contains("Thanks for signing up!"));
        assertTrue(texts.toString(), texts.contains("Thanks for signing up!"));
    }

    @Test
    public void aLinkToAStorysWebAddressOpensTheStoryItself() throws Exception {
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
                new Intent().putExtra("p2pid-key", "p2p-2001")).setup().get();
        // Waits for the related-story line whose text links to another story's web address.
        OlderAppTest.waitForTexts(article, t -> t.contains("Also: Star forward signs three-year extension"));
        // Finds the first TextView whose text starts with Also: and then calls its first
        // ClickableSpan directly, with the text view as the widget.
        android.widget.TextView link = find(article.getWindow().getDecorView(), android.widget.TextView.class,
                v -> v.getText().toString().startsWith("Also: "));
        ((android.text.Spanned) link.getText()).getSpans(0, link.length(), android.text.style.ClickableSpan.class)[0].onClick(link);
        // The linked story's body must then show in the same reader.
        List<String> texts = OlderAppTest.waitForTexts(article,
                t -> t.contains("The team's leading scorer signed a three-year extension on Monday."));
        assertTrue(texts.toString(), texts.contains("The team's leading scorer signed a three-year extension on Monday."));
    }

    @Test
    public void theWebStoryOfAFrontOpensInTheWebView() throws Exception {
        tap("Entertainment");
        tap("Festival map: the screens and venues");
        // Waits until any WebView is in the tree; the predicate ignores the texts.
        OlderAppTest.waitForTexts(main, t -> find(main.getWindow().getDecorView(), android.webkit.WebView.class, v -> true) != null);
        android.webkit.WebView web = find(main.getWindow().getDecorView(), android.webkit.WebView.class, v -> true);
        // ShadowWebView records the last URL loaded, which must be the web story's address.
        assertTrue(web != null && "http://www.news.example/3002-htmlstory.html".equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void theFullScreenPlayerPlaysTheCatalogsVideo() throws Exception {
        // Starts the player with a reference id and an ad zone id as extras.
        BrightcoveContainerActivity player = Robolectric.buildActivity(BrightcoveContainerActivity.class,
                new Intent().putExtra("reference_id", "5001").putExtra("ad_zone_id", "news")).setup().get();
        AtomicReference<com.brightcove.player.view.BaseVideoView> view = new AtomicReference<>();
        // The view is looked up again each round because it may not exist yet; the loop ends once
        // it exists and is playing, or after 100 rounds.
        for (int round = 0; round < 100 && (view.get() == null || !view.get().isPlaying()); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            view.set(player.findViewById(R.id.brightcove_video_view));
        }
        assertTrue(view.get() != null && view.get().isPlaying());
        // The first video in the player's list must carry the requested reference id.
        assertTrue("5001".equals(view.get().getList().get(0).getId()));
    }
}
