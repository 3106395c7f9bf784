/*
 * Starts the app on the stub servers and waits for known texts to appear in the window. await is
 * the shared wait: each round runs the main looper and lays out the whole window so that lists
 * fill in, then looks for the text. The tests cover the fronts behind the section tabs, a screen
 * rebuilt by recreate, and the trending bar.
 */
package com.dorbeza.activities;

import android.os.Looper;
import android.view.View;

import com.dorbeza.start.StartProgram;
import com.evrerel.view.AppBarLayoutWithTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: com.dorbeza.LatApp and MainActivity show the stub's sections as tabs and each tab's section front
 * laid out from its page-builder JSON; a section the stub doesn't have shows the error curtain.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /**
     * Tries up to 100 rounds, sleeping 100 ms after each miss, so at most about 10 s; returns
     * whether the text was found.
     */
    private static boolean await(MainActivity activity, String text) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The 720 × 1280 px size is the configured 360 × 640 dp at xhdpi's density of 2;
            // without a measure and layout pass list views create no rows, so their texts could
            // never be found.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            if (StartProgram.texts(root).contains(text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void sectionTabsShowTheirFronts() throws Exception {
        // Each test starts the stubs itself, as the class has no setUp.
        stubs.server.StubServers.startAll();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(await(activity, "Harbor bridge reopens after two years of repairs"));
        AppBarLayoutWithTabs tabs = activity.findViewById(com.dorbeza.R.id.appbar);
        assertEquals("Sports", tabs.getTabAt(1).getText().toString());

        tabs.getTabAt(1).select();
        assertTrue(await(activity, "River Cup final in pictures"));

        // The last tab is a section the stub does not have, so its front shows the unable-to-load
        // message.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        assertTrue(await(activity, activity.getString(com.lorvalor.android.sections.R.string.articles_unable_to_load_a_content_msg)));
    }

    @Test
    public void aRecreatedScreenKeepsItsSectionTabs() throws Exception {
        stubs.server.StubServers.startAll();
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(await(controller.get(), "Harbor bridge reopens after two years of repairs"));
        // recreate tears the activity down and builds a new one; get returns that new instance,
        // whose front and tabs are then checked.
        MainActivity activity = controller.recreate().get();
        assertTrue(await(activity, "Harbor bridge reopens after two years of repairs"));
        AppBarLayoutWithTabs tabs = activity.findViewById(com.dorbeza.R.id.appbar);
        assertEquals("Sports", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void tabsShowTheirTrendingBarAndOpenNothing() throws Exception {
        stubs.server.StubServers.startAll();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the News front's trending bar from the first start, its stories beside the title
        assertTrue(await(activity, "Trending"));
        View title = activity.findViewById(com.dorbeza.R.id.trending_title_tabs);
        // The stories' left edge at or past the title's right edge means they sit beside the
        // title, not under it.
        assertTrue(activity.findViewById(com.dorbeza.R.id.trending_tabs).getLeft() >= title.getRight());
        StartProgram.tap(activity.getWindow().getDecorView(), "Sports");
        assertTrue(await(activity, "Trending in sports"));
        StartProgram.tap(activity.getWindow().getDecorView(), "News");
        assertTrue(await(activity, "Trending"));
        // neither tab opened a story by itself
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
