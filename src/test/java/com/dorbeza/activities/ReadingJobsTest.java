/*
 * Drives the article reader under Robolectric against stub servers that setUp starts: opening
 * stories by intent or by taps on the main screen, swiping pages, save, share, text size, the
 * paywall meter, web-only stories and links, the gallery and video. Most checks wait through
 * waitFor either on the rendered texts gathered by texts or on the pager fragment's current
 * article. open builds a pager intent from content-server paths, show sets the reader up and waits
 * for a headline, and tapTo taps through the main screen and sets up the reader it started. Two
 * tests first clear ContentServer's static POLLS map by reflection, and one changes the app
 * config's ad settings before opening a gallery.
 */
package com.dorbeza.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.start.StartProgram;
import com.evrerel.flagship.features.articles.ArticlesFragment;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.features.articles.recycler.ArticlesRecyclerView;
import com.evrerel.text.FontSizeDialog;
import com.main.paywall.ui.BlockingActivity;
import com.main.paywall.util.Preferences;
import com.selrator.BaseApplication;
import com.selrator.IMainApp;
import com.selrator.articles.ArticlesActivity;
import com.selrator.content.ContentManager;
import com.selrator.maincontroller.R;
import com.selrator.video.CommonVideoActivity;
import com.selrator.video.WpVideoFragment;
import com.selrator.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.ContentServer;
import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader: the article pager, save, share, text size, the web-only story, the gallery and video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadingJobsTest {

    @Before
    public void setUp() {
        // Starts the stub servers before every test, since each test builds its own activities
        // against them.
        StubServers.startAll();
    }

    /**
     * Waits up to 100 of StartProgram.waitFor's time units for the condition.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        com.dorbeza.start.StartProgram.waitFor(done, 100);
    }

    /** All texts under the view, shown or not, a line each. */
    static String texts(View view) {
        // Collects depth-first: a TextView's text comes before its children's, and a view with no
        // texts gives an empty string. Because hidden views count, a contains check can match text
        // that is not on screen.
        StringBuilder found = new StringBuilder();
        if (view instanceof TextView) {
            found.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found.toString();
    }

    private static String story(String path) {
        // Paths start with a slash, so "/news/harbor-bridge" is appended directly to the content
        // server's base address.
        return ContentServer.base() + path;
    }

    /** The pager on the given stories, opened on the first, once its headline shows. */
    private static LatArticlesActivity open(String headline, String... paths) throws InterruptedException {
        // Arrays.asList gives a fixed-size list backed by the paths array. replaceAll works on it
        // because it changes no size, and it also rewrites the array in place into full addresses.
        List<String> urls = Arrays.asList(paths);
        urls.replaceAll(ReadingJobsTest::story);
        // Opens on the first address, with every address as the pager's list and "News" as the
        // section, then waits for the headline.
        return show(ArticlesActivity.createIntent(RuntimeEnvironment.getApplication(), LatArticlesActivity.class,
                LatGalleryActivity.class, urls.get(0), urls, "News", null, true), headline);
    }

    private static LatArticlesActivity show(Intent intent, String headline) throws InterruptedException {
        // setup() brings the reader to resumed before the headline wait starts.
        LatArticlesActivity activity = Robolectric.buildActivity(LatArticlesActivity.class, intent).setup().get();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains(headline));
        return activity;
    }

    private static ArticlesFragment pager(Activity activity) {
        // The pager is the fragment in R.id.content; the cast throws if some other fragment sits
        // there.
        return (ArticlesFragment) ((LatArticlesActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static void swipeLeft(View view) throws InterruptedException {
        // Builds a leftward swipe across the middle height. It presses at 90% of the width, makes
        // ten moves each 8% of the width further left and 10 ms apart, and lifts at 10% after 120
        // ms. For a 720-pixel-wide view that runs from 648 to 72.
        long t = android.os.SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x - i * view.getWidth() * 0.08f, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x - view.getWidth() * 0.8f, y, 0));
    }

    /** Taps each text on the main screen once it shows; returns the reader that the last tap opened, on the headline. */
    private static LatArticlesActivity tapTo(MainActivity main, String headline, String... taps) throws InterruptedException {
        tap(main, taps);
        // Only the next recorded started activity is taken and checked to be the reader before it
        // is set up.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LatArticlesActivity.class.getName(), next.getComponent().getClassName());
        return show(next, headline);
    }

    private static void tap(MainActivity main, String... taps) throws InterruptedException {
        View root = main.getWindow().getDecorView();
        for (String text : taps) {
            waitFor(() -> StartProgram.texts(root).contains(text));
            // StartProgram.tap reports whether something with that text was tapped, and the text
            // is the failure message.
            assertTrue(text, StartProgram.tap(root, text));
        }
    }

    /** Taps the reader's own save item once the story's saved state shows; returns the toast it shows. */
    private static String tapSave(Activity activity, int icon) throws InterruptedException {
        // Waiting for the expected icon makes the tap act on the story's loaded saved state rather
        // than on a menu still being built.
        waitFor(() -> savedIcon(activity) == icon);
        activity.findViewById(R.id.action_save_menu).performClick();
        // The condition never holds, so this only lets up to 10 time units pass for the toast to
        // appear.
        StartProgram.waitFor(() -> false, 10);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void frontStoryOpensInThePagerOnTheFrontsStories() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taps the Sports tab, then the story's headline, and waits for a line of its body.
        LatArticlesActivity activity = tapTo(main, "The race started at four degrees and never got warmer.",
                "Sports", "Marathon course record falls in cold rain");
        // the Sports front's next story
        swipeLeft(activity.findViewById(com.cyvarix.next.ct.R.id.native_article_rv));
        // Waiting on the title prefix first, with a null guard, keeps the exact title check from
        // running on the page before the swipe.
        waitFor(() -> pager(activity).getCurrentArticleModel() != null
                && pager(activity).getCurrentArticleModel().getTitle().startsWith("Harbor"));
        assertEquals("Harbor bridge reopens after two years of repairs", pager(activity).getCurrentArticleModel().getTitle());
    }

    @Test
    public void saveInTheReaderAgreesWithSaved() throws Exception {
        String story = "Harbor bridge reopens after two years of repairs";
        // The filled bookmark means saved and the outline means not saved; tapSave waits for
        // whichever is passed.
        int saved = R.drawable.ic_bookmark, unsaved = R.drawable.ic_bookmark_outline;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LatArticlesActivity reader = tapTo(main, story, story);
        assertEquals("Added to saved articles", tapSave(reader, unsaved));
        // Each reader is finished before the next tapTo, so the next started activity taken is the
        // one the new taps open.
        reader.finish();
        // reopened from Saved: a tap takes it off, the next saves it again
        LatArticlesActivity again = tapTo(main, story, "Sections", "Saved", story);
        assertEquals("Removed from saved articles", tapSave(again, saved));
        assertEquals("Added to saved articles", tapSave(again, unsaved));
        again.finish();
        LatArticlesActivity last = tapTo(main, story, "Sections", "Saved", story);
        // The third visit ends with the story removed, which leaves the Saved list empty.
        assertEquals("Removed from saved articles", tapSave(last, saved));
        last.finish();
        tap(main, "Sections", "Saved");
        waitFor(() -> StartProgram.texts(main.getWindow().getDecorView()).contains("No saved stories yet"));
        assertTrue(StartProgram.texts(main.getWindow().getDecorView()).contains("No saved stories yet"));
    }

    @Test
    public void liveBlogFromTheTrendingBarGrows() throws Exception {
        // Empties ContentServer's static POLLS map; growsInPlace checks that the fourth entry is
        // absent at first.
        clearPolls();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the Sports trending list holds a web-only story before the live blog
        tap(main, "Sports");
        waitFor(() -> StartProgram.texts(main.getWindow().getDecorView()).contains("Trending in sports"));
        // Only the Sports tab is tapped here, so tapTo's first tap is the live blog in the
        // trending list.
        growsInPlace(tapTo(main, "Wind warnings now cover the whole coast.", "Storm updates: wind warnings along the coast"));
    }

    @Test
    public void storyShowsItsBodyAndSwipesToTheNext() throws Exception {
        LatArticlesActivity activity = open("Harbor bridge reopens", "/news/harbor-bridge", "/news/council-vote");
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Harbor bridge reopens after two years of repairs"));
        assertTrue(shown, shown.contains("By Ana Ferreira"));
        assertTrue(shown, shown.contains("Engineers replaced the deck plates"));

        RecyclerView rv = activity.findViewById(com.cyvarix.next.ct.R.id.native_article_rv);
        // The swipe goes to the recycler view that holds the article pages.
        swipeLeft(rv);
        waitFor(() -> pager(activity).getCurrentArticleModel() != null
                && pager(activity).getCurrentArticleModel().getTitle().startsWith("Council passes"));
        assertEquals("Council passes the winter budget in a late vote", pager(activity).getCurrentArticleModel().getTitle());
    }

    @Test
    public void aLiveBlogIsPolledAndGrowsInPlace() throws Exception {
        clearPolls();
        growsInPlace(open("Storm updates: wind warnings along the coast", "/news/storm-live"));
    }

    /**
     * POLLS is a private static map on ContentServer, so it is reached by reflection and cleared
     * as a raw Map.
     */
    private static void clearPolls() throws ReflectiveOperationException {
        java.lang.reflect.Field polls = ContentServer.class.getDeclaredField("POLLS");
        polls.setAccessible(true);
        ((java.util.Map<?, ?>) polls.get(null)).clear();
    }

    /** The live blog shows its first entries and grows by the fourth as the reader polls it. */
    private static void growsInPlace(Activity activity) throws InterruptedException {
        // This entry must be absent at first and present later, which proves the page grew while
        // open.
        String fourth = "Power is out in two districts; crews are on their way.";
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Gusts of 90 km/h were measured at the lighthouse."));
        assertTrue(!texts(activity.getWindow().getDecorView()).contains(fourth));
        // Allows up to six waits of 100 time units each, and stops as soon as the fourth entry
        // shows.
        for (int i = 0; i < 6 && !texts(activity.getWindow().getDecorView()).contains(fourth); i++) {
            waitFor(() -> texts(activity.getWindow().getDecorView()).contains(fourth));
        }
        assertTrue(texts(activity.getWindow().getDecorView()).contains(fourth));
    }

    private static int savedIcon(Activity activity) {
        // The save item is null until the toolbar menu is built. The 0 returned then matches no
        // drawable resource id, so callers keep waiting.
        android.view.MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save_menu);
        return item == null ? 0 : shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void theSixthStoryIsBlockedByTheMeter() throws Exception {
        // Six stories, so the loop below reaches pages 1 to 5.
        String[] stories = {"/news/harbor-bridge", "/news/council-vote", "/sports/marathon-record", "/business/market-week",
                "/business/port-jobs", "/news/storm-live"};
        LatArticlesActivity activity = open("Harbor bridge reopens", stories);
        RecyclerView rv = activity.findViewById(com.cyvarix.next.ct.R.id.native_article_rv);
        for (int page = 1; page < stories.length; page++) {
            // An effectively final copy for the lambda. After reaching page target the meter
            // counts target+1 stories, capped at the configured maximum; for example, page 5 with
            // a limit of 5 expects 5, not 6.
            int target = page;
            swipeLeft(rv);
            // the page's meter check has run before the next swipe, which would drop a queued one
            waitFor(() -> ((ArticlesRecyclerView) rv).getCurrentPosition() == target && pager(activity).getCurrentArticleModel() != null
                    && Preferences.getCurrentArticleCount() == Math.min(target + 1, Preferences.getMaxArticleLimit()));
        }
        // A one-element array lets the lambda below keep the last class name it saw across polls.
        String[] blocking = {null};
        waitFor(() -> {
            Intent started;
            // Drains every started activity recorded so far and keeps the last one that names a
            // component; intents without a component leave the kept name unchanged.
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                blocking[0] = started.getComponent() != null ? started.getComponent().getClassName() : blocking[0];
            }
            return BlockingActivity.class.getName().equals(blocking[0]);
        });
        assertEquals(BlockingActivity.class.getName(), blocking[0]);
    }

    @Test
    public void savedStoryShowsSavedOnReopening() throws Exception {
        LatArticlesActivity activity = open("Harbor bridge reopens", "/news/harbor-bridge");
        // The toast appears right away, before the save is stored.
        shadowOf(activity).clickMenuItem(R.id.action_save_menu);
        assertEquals("Added to saved articles", ShadowToast.getTextOfLatestToast());
        waitFor(() -> savedIcon(activity) == R.drawable.ic_bookmark);
        // the icon shows once the save is under way; the content manager's worker stores it after that
        ContentManager content = ((BaseApplication) activity.getApplication()).getContentManager();
        java.util.concurrent.atomic.AtomicReference<List<UserArticleStatus>> saved = new java.util.concurrent.atomic.AtomicReference<>();
        waitFor(() -> {
            // Subscribes again on each poll and takes only the first emission, so the check sees
            // the store's state at that moment.
            content.getUserArticlesByStatusType(UserArticleStatus.Type.FAVORITE).take(1).subscribe(saved::set);
            return saved.get() != null && !saved.get().isEmpty();
        });
        activity.finish();

        // A new reader on the same story must show the saved icon from the stored status.
        LatArticlesActivity again = open("Harbor bridge reopens", "/news/harbor-bridge");
        waitFor(() -> savedIcon(again) == R.drawable.ic_bookmark);
        assertEquals(R.drawable.ic_bookmark, savedIcon(again));
    }

    @Test
    public void storyIsShared() throws Exception {
        LatArticlesActivity activity = open("Harbor bridge reopens", "/news/harbor-bridge");
        shadowOf(activity).clickMenuItem(R.id.action_share_menu);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent under EXTRA_INTENT, and its text must contain the
        // story's slug.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("harbor-bridge"));
    }

    @Test
    public void textSizeChanges() throws Exception {
        LatArticlesActivity activity = open("Harbor bridge reopens", "/news/harbor-bridge");
        // The font button opens the FontSizeDialog that is read back through ShadowDialog.
        activity.findViewById(R.id.fab_font).performClick();
        FontSizeDialog dialog = (FontSizeDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(com.cyvarix.next.ct.R.id.list);
        // Clicks the fifth entry; getChildAt(3) needs the list to have laid out at least four
        // children.
        list.performItemClick(list.getChildAt(3), 3, 3);
        // The font size manager must now hold the same adjustment the dialog reports.
        assertEquals(dialog.getAdjustment(), ((IMainApp) activity.getApplication()).getMainAppController()
                .getFontSizeManager().getFontSizeAdjustment());
    }

    @Test
    public void webOnlyStoryOpensInTheWebView() throws Exception {
        LatArticlesActivity activity = open("", "/news/school-lunch");
        // The reader finishes itself and starts the web view for a web-only story.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        // the story's own URL, with the web view's identifier
        String loaded = shadowOf(view).getLastLoadedUrl();
        // The loaded URL keeps the story's address as its prefix and adds a webview= parameter.
        assertTrue(loaded, loaded.startsWith(story("/news/school-lunch")) && loaded.contains("webview="));
    }

    @Test
    public void aLinkWithAQueryOpensInTheWebViewWithTheTokenAsOneMoreParameter() throws Exception {
        LatArticlesActivity activity = open("Harbor bridge reopens", "/news/harbor-bridge");
        // This link already has a query, so the token must be joined with & rather than ?.
        activity.onWebviewStart(story("/web/harbor-bridge?page=2"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        String url = next.getStringExtra(WebViewActivity.URL_PARAM);
        assertTrue(url, url.startsWith(story("/web/harbor-bridge?page=2&entitlement_jwt=")));
    }

    @Test
    public void galleryShowsItsPhotosAndCaptions() throws Exception {
        LatGalleryActivity gallery = Robolectric.buildActivity(LatGalleryActivity.class, LatGalleryActivity.createGalleryIntent(
                RuntimeEnvironment.getApplication(), story("/sports/river-cup-final"))).setup().get();
        View root = gallery.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("1/3"));
        assertTrue(texts(root), texts(root).contains("The winning goal in the 112th minute."));
        // Swiping the photo pager must move the counter from 1/3 to 2/3.
        swipeLeft(gallery.findViewById(com.cyvarix.next.ct.R.id.photo_pager));
        waitFor(() -> texts(root).contains("2/3"));
        assertTrue(texts(root), texts(root).contains("2/3"));
    }

    @Test
    public void galleryOpensOnTheSelectedPhoto() throws Exception {
        LatGalleryActivity gallery = Robolectric.buildActivity(LatGalleryActivity.class, LatGalleryActivity.createGalleryIntent(
                RuntimeEnvironment.getApplication(), story("/sports/river-cup-final"),
                story("/images/river-cup-final-2.png?w=1200&h=800"))).setup().get();
        View root = gallery.getWindow().getDecorView();
        // Waits for any counter ending in /3, then asserts which one, so that opening on the wrong
        // photo fails instead of waiting forever.
        waitFor(() -> texts(root).contains("/3"));
        assertTrue(texts(root), texts(root).contains("2/3"));

        // ads are off, so the configured spacing of gallery ads adds no page before the photo
        ((com.dorbeza.config.AppConfig) ((IMainApp) RuntimeEnvironment.getApplication()).getConfigManager().getAppConfig())
                .setAdsA9(new com.google.gson.Gson().fromJson("{\"galleryCountBeforeAd\":1}", com.dorbeza.config.AdsA9Config.class));
        View spaced = Robolectric.buildActivity(LatGalleryActivity.class, LatGalleryActivity.createGalleryIntent(
                RuntimeEnvironment.getApplication(), story("/sports/river-cup-final"),
                story("/images/river-cup-final-2.png?w=1200&h=800"))).setup().get().getWindow().getDecorView();
        waitFor(() -> texts(spaced).contains("/3"));
        assertTrue(texts(spaced), texts(spaced).contains("2/3"));
    }

    @Test
    public void vimeoVideoPlaysTheFileOfItsConfig() throws Exception {
        // Builds a Vimeo video intent for this id; the reader resolves it through the stubbed
        // config.
        Intent intent = new CommonVideoActivity.IntentBuilder().openVimeo(RuntimeEnvironment.getApplication(), "76979871").build();
        CommonVideoActivity video = Robolectric.buildActivity(CommonVideoActivity.class, intent).setup().get();
        waitFor(() -> video.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        WpVideoFragment fragment = (WpVideoFragment) video.getSupportFragmentManager().findFragmentById(R.id.content);
        // The fragment gets the 720 file from the content server under the same id.
        assertEquals(story("/videos/76979871-720.mp4"), fragment.getArguments().getString(WpVideoFragment.ARG_VIDEO_URL));

        // no YouTube service on this device: the video opens on the web instead
        String youTube = "https://www.youtube.com/watch?v=abc123";
        CommonVideoActivity tube = Robolectric.buildActivity(CommonVideoActivity.class, new CommonVideoActivity.IntentBuilder()
                .openYouTube(RuntimeEnvironment.getApplication(), youTube).build()).setup().get();
        // The activity finishes itself, and the intent it started carries the YouTube address as
        // its data.
        waitFor(tube::isFinishing);
        assertEquals(youTube, shadowOf(tube).getNextStartedActivity().getDataString());
    }
}
