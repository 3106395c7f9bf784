/*
 * Robolectric tests that show the saved-stories and reading-history fragments inside a small test
 * activity and read back what they display. The host activity implements the article manager, its
 * provider, the image loader provider and the night mode provider, and answers manager calls from
 * a static list of statuses. Each test builds the list if it needs one, adds the fragment with
 * show, then joins every visible, non-empty text under the window's decor view and checks it. The
 * host records the arguments of openArticles, so a row tap can be checked without starting another
 * screen.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.ArticleManagerProvider;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.features.nightmode.NightModeManager;
import com.evrerel.flagship.features.nightmode.NightModeProvider;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;
import com.lorvalor.android.volley.toolbox.Volley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved stories and reading history lists: their rows, a tap on a row, and an empty list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class SavedArticlesTest {

    /**
     * Test activity: onCreate builds a coordinator layout holding one full-size frame with a
     * generated id for fragments. It answers article-status requests from SAVED, and every status
     * change succeeds at once.
     */
    public static class Host extends AppCompatActivity implements ArticleManagerProvider, ArticleManager,
            ImageLoaderProvider, NightModeProvider {
        /**
         * Statuses returned for the FAVORITE type. The list is static, so a test can fill it
         * before the activity exists, and it is shared across tests, which is why
         * savedStoriesShowAndOpen clears it first.
         */
        static final List<UserArticleStatus> SAVED = new ArrayList<>();
        AnimatedImageLoader imageLoader;
        /**
         * Id of the frame that show adds fragments into. It is set in onCreate from a generated
         * id, so it can differ from one activity to the next.
         */
        int container;
        String openedSection;
        List<String> openedUrls;
        /**
         * Stays -1 until openArticles is called, so a test can tell whether a tap reached it.
         * openedSection and openedUrls hold the other two arguments.
         */
        int openedPosition = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the AppCompat activity and the views
            // inflated later resolve the app's theme attributes.
            setTheme(com.cyvarix.next.ct.R.style.AppTheme);
            super.onCreate(savedInstanceState);
            CoordinatorLayout root = new CoordinatorLayout(this);
            FrameLayout content = new FrameLayout(this);
            // The generated id is what the fragment transaction in show targets.
            content.setId(View.generateViewId());
            container = content.getId();
            // -1 is MATCH_PARENT in both directions, so the frame fills the root.
            root.addView(content, new CoordinatorLayout.LayoutParams(-1, -1));
            setContentView(root);
            // The cache never holds a bitmap: every lookup misses and putBitmap drops what it is
            // given.
            imageLoader = new AnimatedImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
                @Override
                public android.graphics.Bitmap getBitmap(String url) {
                    return null;
                }

                @Override
                public void putBitmap(String url, android.graphics.Bitmap bitmap) {
                }
            }, null);
        }

        @Override
        public Observable<ArticleModel> getArticle(String url, boolean bypassCache, boolean isArticle) {
            // An empty observable completes without emitting, so a request for a full article gets
            // nothing.
            return Observable.empty();
        }

        @Override
        public Observable<List<UserArticleStatus>> getUserArticlesByStatusType(UserArticleStatus.Type type) {
            // FAVORITE gets a copy of SAVED, so a subscriber that changes its list leaves the
            // test's list alone. Every other type gets a new empty list.
            return Observable.just(type == UserArticleStatus.Type.FAVORITE ? new ArrayList<>(SAVED)
                    : new ArrayList<>());
        }

        @Override
        public Observable<Void> setUserArticleStatus(boolean status, List<String> urls, UserArticleStatus.Type type) {
            // Emits one null and completes, so a status change looks successful at once.
            return Observable.just(null);
        }

        @Override
        public Observable<? extends ArticleManager> getArticleManager() {
            // The activity is its own manager.
            return Observable.just(this);
        }

        @Override
        public void openArticles(String sectionName, ArrayList<String> urls, int position) {
            // Kept as given so the test can check the tapped position against the url list.
            openedSection = sectionName;
            openedUrls = urls;
            openedPosition = position;
        }

        @Override
        public void showToolbars() {
        }

        @Override
        public AnimatedImageLoader getImageLoader() {
            return imageLoader;
        }

        @Override
        public NightModeManager getNightModeManager() {
            return new NightModeManager(this);
        }
    }

    /**
     * Builds a status with a fixed byline and timestamp and a summary made from the headline. For
     * example, "Harbor bridge reopens" gives "A summary of Harbor bridge reopens", which
     * savedStoriesShowAndOpen expects to find after the timestamp and a space.
     */
    private static UserArticleStatus status(String url, String headline, int type) {
        UserArticleStatus status = new UserArticleStatus();
        status.setArticleUrl(url);
        status.setHeadline(headline);
        status.setByLine("Ana Ferreira");
        status.setTimeStamp("Dec 15");
        status.setSummary("A summary of " + headline);
        status.setType(type);
        return status;
    }

    /**
     * Depth-first walk that returns the texts in child order. A view that is not VISIBLE returns
     * an empty list before its children are visited, so text under a GONE or INVISIBLE parent is
     * left out.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Any TextView subclass counts too, and an empty text adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private Host show(Fragment fragment) {
        // setup() drives the activity through create, start and resume, so container is set before
        // the transaction uses it.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(host.container, fragment).commitNow();
        // Idling the main looper runs tasks posted to the main thread, so work the fragment queued
        // there is done before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void savedStoriesShowAndOpen() {
        // Cleared first because SAVED is static and may still hold rows from an earlier test.
        Host.SAVED.clear();
        Host.SAVED.addAll(Arrays.asList(
                status("http://127.0.0.1:18302/news/harbor-bridge", "Harbor bridge reopens", UserArticleStatusAdapter.TYPE_NO_PHOTO),
                status("http://127.0.0.1:18302/sports/marathon-record", "Marathon record falls", UserArticleStatusAdapter.TYPE_NO_PHOTO)));
        Host host = show(new SavedArticlesFragment());
        // Joined with newlines so a failed assertion prints every text that was found.
        String all = String.join("\n", texts(host.getWindow().getDecorView()));
        assertTrue(all, all.contains("Harbor bridge reopens"));
        assertTrue(all, all.contains("Marathon record falls"));
        // Expects the timestamp and the summary in one text view, separated by a space.
        assertTrue(all, all.contains("Dec 15 A summary of Harbor bridge reopens"));

        androidx.recyclerview.widget.RecyclerView list = host.findViewById(com.lorvalor.android.articles.R.id.recycler_view);
        // Position 1 is the second status. Its row must already be bound, because
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. The tap
        // goes to the text panel inside the row.
        View row = list.findViewHolderForAdapterPosition(1).itemView.findViewById(com.evrerel.view.R.id.sf_module_text_panel);
        row.performClick();
        // The tap must pass the row position, the section title and the whole url list in order,
        // so index 1 of the list is the tapped row's url.
        assertEquals(1, host.openedPosition);
        assertEquals("Saved", host.openedSection);
        assertEquals("http://127.0.0.1:18302/sports/marathon-record", host.openedUrls.get(1));
    }

    @Test
    public void emptyHistorySaysSo() {
        Host host = show(new ReadingHistoryFragment());
        String all = String.join("\n", texts(host.getWindow().getDecorView()));
        // Only visible text is collected, so the message must be shown, not only present in the
        // layout.
        assertTrue(all, all.contains("No reading history yet"));
    }
}
