/*
 * Drives the older app under Robolectric against its stub servers, covering several paths. It
 * follows the start-up hand-over from launcher to onboarding router, and from there to the slides
 * or the main screen. It also checks the main screen's section tabs and first headline, the
 * article reader's success, error and new-intent paths, the one-time terms dialog and the settings
 * screen. Before each test the stub servers are started and the cache content provider is
 * registered. Screens that load over the network are read through waitForTexts, which alternates
 * idling the main looper with real sleeps and collects the visible texts of the decor view.
 * Started activities are read by idling and then popping Robolectric's started-activity queue.
 */
package com.ixrovex.universalnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.CTUniversalNewsStartUpActivity;
import com.cyvarix.next.ct.data.ContentProviders;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.ixrovex.universalnews.contentdisplay.ArticleActivity;
import com.ixrovex.universalnews.frontpages.FrontPageContentItemAdapter;
import com.ixrovex.universalnews.onboarding.OnboardingActivity;
import com.ixrovex.universalnews.onboarding.OnboardingDetectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older version from its own start, on its stub server: the launcher's hand-over, the first screen's section
 * fronts, and reading an article.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UniversalNewsApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class OlderAppTest {

    @Before
    public void startServers() {
        // Runs before every test, so each test begins after the same server start and provider
        // registration.
        stubs.server.StubServers.startAll();
        // Registers the cache provider with Robolectric under this authority, so content resolver
        // calls the app makes for it reach a live provider instance within the test.
        Robolectric.setupContentProvider(ContentProviders.CTDSCacheContentProvider.class, "com.cyvarix.next.data.ct.content");
    }

    /** Lets the main looper and the network loads run until the screen shows what is looked for. */
    public static List<String> waitForTexts(Activity activity, Predicate<List<String>> done) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        // At most 100 rounds: each advances the simulated clock by 200 ms, so delayed main-thread
        // work up to 20 s of simulated time can run, and the sleeps add up to at most about 5 s of
        // real time.
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            texts = texts(activity.getWindow().getDecorView());
            // Stops as soon as the predicate passes; if it never does, the last collection is
            // still returned and the caller's assert reports what was on screen.
            if (done.test(texts)) {
                break;
            }
            // The real sleep lets threads off the main looper, such as network loads, progress
            // between rounds; idleFor alone only advances the simulated clock.
            Thread.sleep(50);
        }
        return texts;
    }

    /**
     * Collects non-empty TextView texts in depth-first pre-order, so a parent's text comes before
     * its children's and earlier siblings before later ones.
     */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // A view that is INVISIBLE or GONE is skipped with its whole subtree, so hidden screens or
        // rows never satisfy a wait.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        // Empty texts are dropped, and a TextView that is also a ViewGroup still has its children
        // walked below.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Taps each text on the screen in turn, letting each tap's work run. */
    public static void tapThrough(Activity activity, String... texts) {
        for (String text : texts) {
            com.dorbeza.start.StartProgram.tap(activity.getWindow().getDecorView(), text);
            // Idles after each tap so the click's posted work finishes before the next text is
            // looked for; with Next, Next, Enter the third tap sees the last page's button.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent nextStarted(Activity activity) {
        // Idles first so an activity start posted to the main looper has happened;
        // getNextStartedActivity then removes and returns the oldest recorded intent, or null when
        // none was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesFromTheLauncherThroughOnboardingIntoTheApp() {
        // The launcher receives the content id under one extra key and must pass it on under
        // another, ContentId, as checked below.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("bundle.contentid", "p2p-1001");
        Activity launcher = Robolectric.buildActivity(CTUniversalNewsStartUpActivity.class, launch).setup().get();
        Intent detector = nextStarted(launcher);
        assertEquals(OnboardingDetectorActivity.class.getName(), detector.getComponent().getClassName());
        assertEquals("p2p-1001", detector.getStringExtra("ContentId"));
        assertTrue(launcher.isFinishing());

        // No onboarding flag is stored in this test, so the router must send the reader to the
        // slides.
        Activity router = Robolectric.buildActivity(OnboardingDetectorActivity.class, detector).setup().get();
        Intent onboarding = nextStarted(router);
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());

        // the last page's special button enters the app
        Activity slides = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        // Two Next taps reach the last page, whose button reads Enter and must start the main
        // screen.
        tapThrough(slides, "Next", "Next", "Enter");
        assertEquals(MainActivity.class.getName(), nextStarted(slides).getComponent().getClassName());
        assertTrue(slides.isFinishing());
    }

    @Test
    public void laterRunsGoStraightToTheMainScreenWithThePushedStory() {
        // commit writes synchronously, so the flag is stored before the router below is created
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_slides_shown", true).commit();
        Activity router = Robolectric.buildActivity(OnboardingDetectorActivity.class,
                new Intent().putExtra("p2pid-key", "p2p-1002")).setup().get();
        Intent main = nextStarted(router);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The pushed story id must survive the hop under the same key.
        assertEquals("p2p-1002", main.getStringExtra("p2pid-key"));
    }

    @Test
    public void theMainScreenShowsTheServersSectionsAndTheirStories() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Waits for a known headline as the sign that sections and stories have loaded;
        // containsAll checks the tab names without regard to order.
        List<String> texts = waitForTexts(main, t -> t.contains("City council approves new downtown transit plan"));
        // Passing the collected texts as the message shows the whole screen when the check fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("Saved", "News", "Sports", "Entertainment", "Photos")));
        assertTrue(texts.toString(), texts.contains("City council approves new downtown transit plan"));
    }

    @Test
    public void aShortFrontWithAdsKeepsARowForItsLastStory() {
        // Eight stories, story-1 to story-8; with ads turned on after construction the adapter
        // must still place the last story, and a position above zero rules out both a negative
        // result and the first row.
        ArrayList<ContentItem> stories = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            ContentItem story = new ContentItem();
            story.set_content_id("story-" + i);
            stories.add(story);
        }
        FrontPageContentItemAdapter adapter = new FrontPageContentItemAdapter(
                Robolectric.buildActivity(Activity.class).setup().get(), stories, new FrontPageItem(new TaxonomyItem()));
        adapter.setSupportsAds(true);
        assertTrue(adapter.getAdapterPositionOfContentId("story-8") > 0);
    }

    @Test
    public void aStoryOpenedByIdShowsItsTitleAndBody() throws Exception {
        // The reader loads the story named by the p2pid-key extra from the stub server.
        Activity article = Robolectric.buildActivity(ArticleActivity.class,
                new Intent().putExtra("p2pid-key", "p2p-1002")).setup().get();
        List<String> texts = waitForTexts(article, t -> t.contains("Heat wave expected to break by the weekend"));
        assertTrue(texts.toString(), texts.contains("Heat wave expected to break by the weekend"));
        assertTrue(texts.toString(), texts.contains("A marine layer should bring relief starting Saturday."));
    }

    @Test
    public void aStoryTheServerDoesNotHaveShowsTheError() throws Exception {
        // An id the stub server has no story for, so the reader must show its error text.
        Activity article = Robolectric.buildActivity(ArticleActivity.class,
                new Intent().putExtra("p2pid-key", "p2p-0000")).setup().get();
        List<String> texts = waitForTexts(article, t -> t.contains("This story could not be loaded."));
        assertTrue(texts.toString(), texts.contains("This story could not be loaded."));
    }

    @Test
    public void aStoryTheServerDoesNotHaveKeepsTheReaderOpenOnTheError() throws Exception {
        Activity article = Robolectric.buildActivity(ArticleActivity.class,
                new Intent().putExtra("p2pid-key", "p2p-0000")).setup().get();
        waitForTexts(article, t -> t.contains("This story could not be loaded."));
        // Showing the error must not finish the activity.
        assertFalse(article.isFinishing());
    }

    @Test
    public void aSecondStoryHandedToTheOpenReaderShowsThatStory() throws Exception {
        // The controller is kept so newIntent can deliver a second intent to the same running
        // activity.
        ActivityController<ArticleActivity> reader = Robolectric.buildActivity(ArticleActivity.class,
                new Intent().putExtra("p2pid-key", "p2p-1002")).setup();
        waitForTexts(reader.get(), t -> t.contains("Heat wave expected to break by the weekend"));
        // Sent only after the first headline shows; the following wait then requires the second
        // story's headline.
        reader.newIntent(new Intent().putExtra("p2pid-key", "p2p-1001"));
        List<String> texts = waitForTexts(reader.get(), t -> t.contains("City council approves new downtown transit plan"));
        assertTrue(texts.toString(), texts.contains("City council approves new downtown transit plan"));
    }

    @Test
    public void theUpdatedTermsShowOnceAndStayAwayOnceAccepted() throws Exception {
        // Both starts run in one test and share stored preferences, so the second start sees the
        // acceptance made on the first.
        for (int start = 0; start < 2; start++) {
            Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            waitForTexts(main, t -> t.contains("City council approves new downtown transit plan"));
            // getShownDialogs lists every dialog shown during the test, including earlier ones, so
            // isShowing limits the click to dialogs still on screen.
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                // The terms dialog's positive button accepts the terms.
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("Updated terms")) {
                    ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
        }
        // Counts over all dialogs from both starts: exactly one terms dialog means it appeared on
        // the first start and not after acceptance.
        long legal = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> texts(dialog.getWindow().getDecorView()).contains("Updated terms")).count();
        assertEquals(1, legal);
    }

    @Test
    public void settingsShowTheirSectionsAndTheAppVersion() throws Exception {
        Activity settings = Robolectric.buildActivity(com.ixrovex.universalnews.settings.SettingsActivity.class,
                new Intent()).setup().get();
        // Waits until the Version row appears, then checks the section titles and the version
        // string with its build number in parentheses.
        List<String> texts = waitForTexts(settings, t -> t.contains("Version"));
        assertTrue(texts.toString(), texts.containsAll(List.of("Text size", "Terms of Service", "Privacy Policy", "Version")));
        assertTrue(texts.toString(), texts.contains("10.0.44 (363)"));
    }
}
