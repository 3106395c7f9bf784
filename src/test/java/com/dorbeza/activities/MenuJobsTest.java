/*
 * Drives the main screen's sections menu, search, saved stories and the update, rate and night
 * mode flows against the stub servers. Each test starts the main screen with start, reaches things
 * through tap on their visible texts, and reads what they launched with opened. shows and tap poll
 * the window's texts, so each step waits for the previous one's result before going on. The recent
 * sections test alone works on the sections menu manager directly, without a screen.
 */
package com.dorbeza.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.dorbeza.start.StartProgram;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.view.menu.MenuItem;
import com.evrerel.view.menu.RegularItem;
import com.selrator.IMainApp;
import com.selrator.articles.ArticlesActivity;
import com.selrator.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.ContentServer;
import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's sections menu (sections, a link, custom sections, games, saved stories), search, update and rate
 *  dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuJobsTest {

    @Before
    public void setUp() {
        // Every test here talks to the stubs, so they are started before any activity is built.
        StubServers.startAll();
    }

    /**
     * Builds the main screen and fails the test unless the News front's lead headline shows.
     */
    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shows(activity, "Harbor bridge reopens after two years of repairs"));
        return activity;
    }

    private static boolean shows(MainActivity activity, String text) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // Polls with the value 100, then checks once more and returns the result, so callers can
        // assert it with their own message.
        StartProgram.waitFor(() -> StartProgram.texts(root).contains(text), 100);
        return StartProgram.texts(root).contains(text);
    }

    /** Taps the (clickable parent of the) text shown, once it shows. */
    private static void tap(MainActivity activity, String text) throws InterruptedException {
        assertTrue(text, shows(activity, text));
        StartProgram.tap(activity.getWindow().getDecorView(), text);
        // The condition is always false, so the wait runs to its end with the value 3, giving what
        // the tap set off time to run.
        StartProgram.waitFor(() -> false, 3);
    }

    /**
     * Takes and removes the next started intent, failing the test when the last action launched
     * nothing.
     */
    private static Intent opened(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void menuOpensSectionLinkAndCustomSection() throws Exception {
        MainActivity activity = start();
        tap(activity, "Sections");
        tap(activity, "Sports");
        // the trending bar of the section shown (the News front lists the Sports stories too)
        assertTrue(shows(activity, "Trending in sports"));
        // The recent sections list is kept oldest first, so its last entry is the section just
        // opened.
        List<MenuItem> recent = activity.getSectionsMenuManager().getRecentSections().toBlocking().first();
        assertEquals("sports", recent.get(recent.size() - 1).getId());

        tap(activity, "Sections");
        tap(activity, "Weather");
        Intent web = opened(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // A link item in the menu opens its page in the web view rather than as a section front.
        assertEquals("http://127.0.0.1:18301/pages/weather", web.getStringExtra(WebViewActivity.URL_PARAM));

        tap(activity, "Restaurant guide");
        assertEquals(RestaurantsActivity.class.getName(), opened(activity).getComponent().getClassName());
    }

    @Test
    public void recentSectionsKeepTheLastFive() {
        com.selrator.mainmenu.SectionsMenuManager manager =
                ((IMainApp) RuntimeEnvironment.getApplication()).getMainAppController().getSectionsMenuManager();
        for (String id : new String[]{"a", "b", "c", "d", "e", "f", "b"}) {
            // lastOrDefault(null) blocks until each add has finished, so the seven adds run
            // strictly in order.
            manager.addRecentSection(new RegularItem(id, id.toUpperCase())).toBlocking().lastOrDefault(null);
        }
        List<MenuItem> recent = manager.getRecentSections().toBlocking().first();
        // Of a to f only the last five stay, b to f; adding b again leaves c, d, e, f, b, oldest
        // first.
        assertEquals(5, recent.size());
        assertEquals("c", recent.get(0).getId());
        assertEquals("b", recent.get(4).getId());
    }

    @Test
    public void gamesLandingListsTheGamesAndOpensOne() throws Exception {
        MainActivity activity = start();
        tap(activity, "Sections");
        tap(activity, "Games");
        assertTrue(shows(activity, "Word Search"));
        tap(activity, "Daily Crossword");
        Intent game = opened(activity);
        assertEquals(WebViewActivity.class.getName(), game.getComponent().getClassName());
        // The default false is returned when the extra is missing, so this passes only if the game
        // flag was set.
        assertTrue(game.getBooleanExtra(WebViewActivity.IS_GAME_PARAM, false));
        assertEquals("http://127.0.0.1:18301/pages/crossword", game.getStringExtra(WebViewActivity.URL_PARAM));
    }

    @Test
    public void gamesLandingComesBackAfterTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shows(controller.get(), "Harbor bridge reopens after two years of repairs"));
        tap(controller.get(), "Sections");
        tap(controller.get(), "Games");
        assertTrue(shows(controller.get(), "Word Search"));
        // recreate replaces the activity; controller.get() then returns the new one, which must
        // still show the games landing.
        controller.recreate();
        assertTrue(shows(controller.get(), "Word Search"));
    }

    @Test
    public void savedStoriesOpenFromTheMenu() throws Exception {
        MainActivity activity = start();
        String url = ContentServer.base() + "/news/harbor-bridge";
        // Blocks for the first article manager the stream emits and keeps it for the polling
        // below.
        com.evrerel.flagship.features.articles.ArticleManager manager = activity.getArticleManager().toBlocking().first();
        // the story's save button on the front saves it
        assertTrue(shows(activity, "Harbor bridge reopens after two years of repairs"));
        // storyOf finds the front's story view that holds this headline, so the save button
        // clicked belongs to that story.
        View button = storyOf(activity.getWindow().getDecorView(), "Harbor bridge reopens after two years of repairs").getSaveButton();
        button.performClick();
        assertTrue(button.isSelected());
        AtomicInteger saved = new AtomicInteger();
        // Each poll subscribes again and records the favourites count; the wait ends once the save
        // has been stored.
        StartProgram.waitFor(() -> {
            manager.getUserArticlesByStatusType(UserArticleStatus.Type.FAVORITE).subscribe(list -> saved.set(list.size()));
            return saved.get() > 0;
        }, 50);
        tap(activity, "Sections");
        tap(activity, "Saved");
        // The saved list holds only the one saved story, so the other headline must not show.
        assertFalse(shows(activity, "River Cup final in pictures"));
        // a swipe takes the story off the list, Undo brings it back
        assertTrue(shows(activity, "Harbor bridge reopens after two years of repairs"));
        View list = activity.findViewById(com.lorvalor.android.articles.R.id.recycler_view);
        View row = ((ViewGroup) list).getChildAt(0);
        // Drags the first row to the left: down at 90% of its width, ten moves of 8% each, up 80%
        // left of the start, 120 ms in all. For a 720 px row that goes from x 648 to 72 in steps
        // of 57.6 px.
        long t = android.os.SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() * 0.9f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x - i * row.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y, 0));
        // The swipe takes the story off with an undo prompt counting one removal.
        assertTrue(shows(activity, "1 Removed"));
        assertFalse(StartProgram.texts(activity.getWindow().getDecorView()).contains("Harbor bridge reopens after two years of repairs"));
        // Undo puts the row back, and it is then tapped to open the story.
        tap(activity, "Undo");
        tap(activity, "Harbor bridge reopens after two years of repairs");
        Intent article = opened(activity);
        assertEquals(LatArticlesActivity.class.getName(), article.getComponent().getClassName());
        // The extra carries the saved story's address on the content stub.
        assertEquals(url, article.getStringExtra("ArticlesActivity.article"));
    }

    @Test
    public void searchShowsResultsAndOpensOne() throws Exception {
        MainActivity activity = start();
        // The search view is the action view of the options menu's search item.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu()
                .findItem(com.dorbeza.R.id.mc_action_search).getActionView();
        // Passing true submits the query, as pressing search on the keyboard would.
        search.setQuery("zebra crossing", true);
        assertTrue(shows(activity, activity.getString(com.lorvalor.android.search.R.string.search_no_results_msg)));

        search.setQuery("harbor bridge", true);
        assertTrue(shows(activity, "Harbor bridge reopens after two years of repairs"));
        View list = activity.findViewById(com.lorvalor.android.search.R.id.search_results);
        View row = ((ViewGroup) list).getChildAt(0);
        // A down and an up at the centre of the first row, 50 ms apart, make a tap as the results
        // list sees it.
        long now = android.os.SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Intent article = opened(activity);
        assertEquals(LatArticlesActivity.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getStringExtra("ArticlesActivity.article").endsWith("/news/harbor-bridge"));
    }

    @Test
    public void aNewerVersionInTheConfigAsksForAnUpdate() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The package info is registered again with version code 362, so the app reads that as the
        // installed version when it starts.
        installed.versionCode = 362;
        shadowOf(app.getPackageManager()).installPackage(installed);
        MainActivity activity = start();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update-app-dialog");
        assertNotNull(dialog);
        assertTrue(StartProgram.texts(dialog.getView()).contains(activity.getString(com.dorbeza.R.string.update_app_dialog_message_text)));
        dialog.getView().findViewById(com.dorbeza.R.id.yes_button).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), opened(activity).getDataString());
    }

    @Test
    public void theRateDialogShowsFromTheThresholdOfStartsUntilDontAskAgain() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // the app's tenth start (the config's reviewDialogThreshold) asks for a rating
        for (int start = 1; start < 10; start++) {
            assertNull(app.get().getSupportFragmentManager().findFragmentByTag("review-app-dialog"));
            // setup counts as the first start and each round adds one, so after nine rounds the
            // screen is on its tenth start and the dialog must be there.
            app.pause().stop().restart().resume();
            // Idling runs what the resume queued, such as showing the dialog.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        View dialog = ((DialogFragment) app.get().getSupportFragmentManager().findFragmentByTag("review-app-dialog")).getView();
        assertTrue(StartProgram.texts(dialog).contains("Enjoying the app? Please rate it in the store."));
        StartProgram.tap(dialog, "Don't ask again");
        // With "Don't ask again" tapped first, "No, thanks" closes the dialog and the next start,
        // the eleventh, shows none.
        StartProgram.tap(dialog, "No, thanks");
        app.pause().stop().restart().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(app.get().getSupportFragmentManager().findFragmentByTag("review-app-dialog"));
    }

    @Test
    public void theSettingsNightModeSwitchDarkensTheFronts() throws Exception {
        MainActivity activity = start();
        // The front view is taken before settings open, so the check at the end is on that same
        // view.
        View front = activity.findViewById(com.dorbeza.R.id.section_layout);
        tap(activity, "Settings");
        android.widget.ListView list = Robolectric.buildActivity(SettingsActivity.class, opened(activity)).setup().get().findViewById(android.R.id.list);
        // Finds the preference whose title is "Night mode" and clicks its position as the list
        // would on a tap.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof android.preference.Preference
                    && "Night mode".equals(String.valueOf(((android.preference.Preference) list.getItemAtPosition(i)).getTitle()))) {
                list.performItemClick(null, i, i);
            }
        }
        StartProgram.waitFor(() -> false, 3);
        // The front's background must then be the app's black background colour.
        assertEquals(activity.getColor(com.dorbeza.R.color.background_black),
                ((android.graphics.drawable.ColorDrawable) front.getBackground()).getColor());
    }

    /**
     * Depth-first search for the first HomepageStoryView whose texts include the title; returns
     * null when there is none.
     */
    private static com.evrerel.flagship.features.pagebuilder.HomepageStoryView storyOf(View view, String title) {
        if (view instanceof com.evrerel.flagship.features.pagebuilder.HomepageStoryView
                && StartProgram.texts(view).contains(title)) {
            return (com.evrerel.flagship.features.pagebuilder.HomepageStoryView) view;
        }
        // The instanceof test in the loop condition stops the descent at views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            com.evrerel.flagship.features.pagebuilder.HomepageStoryView found = storyOf(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
