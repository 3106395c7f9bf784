/*
 * Robolectric tests for choosing Your News topics. The screen-level tests start the stub servers,
 * build the activity, and call settle so the rows exist before find looks them up by exact text.
 * find is package-visible and is also used by RestaurantsActivityTest. Another test drives
 * TopicCustomizationViewModel directly without any screen. The last test runs the whole path from
 * MainActivity through topic onboarding and back, using StartProgram's helpers.
 */
package com.dorbeza.activities;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbeza.R;
import com.dorbeza.model.Topic;
import com.dorbeza.settings.PrefUtils;
import com.dorbeza.start.StartProgram;
import com.dorbeza.viewmodel.TopicCustomizationViewModel;
import com.selrator.settings.BasePrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Your News topics: the topics of the topics config as an expandable list; a topic chosen is kept and reported back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YourNewsTopicsActivityTest {

    /**
     * Depth-first, pre-order search that returns the first TextView whose entire text equals the
     * given string, or null if there is none. Because the match is exact, "Harbor" does not match
     * a longer headline that starts with it.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the tasks due on the main looper, then measures and lays out the window at exactly
     * 720x1280 px. That size is the 360x640 dp of the config qualifier at xhdpi's factor of 2.
     * Adapter-backed lists add their rows during layout, so find can see the rows only after this
     * step.
     */
    private static void settle(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    @Test
    public void aChosenTopicIsKeptAndReported() {
        stubs.server.StubServers.startAll();
        YourNewsTopicsActivity activity = Robolectric.buildActivity(YourNewsTopicsActivity.class).setup().get();
        settle(activity);
        View root = activity.getWindow().getDecorView();
        TextView local = find(root, "Local news");
        assertTrue(local != null && find(root, "Sports") != null && find(root, "Business") != null);
        // While the group is collapsed, its child topic "Harbor" has no row.
        assertEquals(null, find(root, "Harbor"));

        ((View) local.getParent().getParent()).findViewById(R.id.expand_collapse).performClick();
        settle(activity);
        assertTrue(find(root, "Harbor") != null);

        find(root, "Sports").performClick();
        settle(activity);
        activity.onBackPressed();
        ShadowActivity shadow = shadowOf(activity);
        // After one topic is picked, going back reports RESULT_OK, a count of 1, and the change
        // flag. The stored selection must be exactly ["topic-sports"].
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("current_topics_count", -1));
        assertTrue(shadow.getResultIntent().getBooleanExtra("topic_pref_change", false));
        assertEquals(new ArrayList<>(Collections.singletonList("topic-sports")), PrefUtils.getPrefSelectedTopics(activity));
    }

    @Test
    public void topicsSetAfterwardsAreTheOnesTheListShowsAndChanges() {
        Topic fresh = new Topic("topic-b", "Fresh", false, false, null, new ArrayList<>());
        // The model starts with "Old", and setItems replaces it. assertSame then checks that the
        // adapter's first group is the very object passed in, so selecting index 0 marks "Fresh".
        TopicCustomizationViewModel model = new TopicCustomizationViewModel(new ArrayList<>(Collections.singletonList(
                new Topic("topic-a", "Old", false, false, null, new ArrayList<>()))));
        model.setItems(new ArrayList<>(Collections.singletonList(fresh)));
        model.topicSelection(0, true);
        assertSame(fresh, model.getTopicsAdapter().getGroups().get(0));
        assertTrue(fresh.isSelected());
    }

    @Test
    public void backFromTheSignInOverlayClosesTheTopics() {
        stubs.server.StubServers.startAll();
        // The topics are marked as configured before the activity is built. This is the state in
        // which pressing back is expected to finish the activity with RESULT_OK.
        BasePrefUtils.setYourNewsTopicsConfigured(RuntimeEnvironment.getApplication());
        YourNewsTopicsActivity activity = Robolectric.buildActivity(YourNewsTopicsActivity.class).setup().get();
        settle(activity);
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yourNewsShowsTheChosenTopicsStories() throws Exception {
        stubs.server.StubServers.startAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        // Waits up to 100 rounds for a home-page headline before any tab is tapped.
        StartProgram.waitFor(() -> StartProgram.texts(root).contains("Harbor bridge reopens after two years of repairs"), 100);
        StartProgram.tap(root, "Your News");
        StartProgram.waitFor(() -> StartProgram.texts(root).contains("Pick topics"), 20);
        StartProgram.tap(root, "Pick topics");
        // The intent that MainActivity started is taken and built into the onboarding activity.
        // The same is done for the MainActivity that Apply starts.
        Activity topics = StartProgram.build(YourNewsOnBoardingActivity.class, shadowOf(main).getNextStartedActivity(),
                Collections.emptyList());
        StartProgram.settle(topics);
        StartProgram.tap(topics.getWindow().getDecorView(), "Sports");
        StartProgram.tap(topics.getWindow().getDecorView(), "Apply");
        Activity yourNews = StartProgram.build(MainActivity.class, shadowOf(topics).getNextStartedActivity(), Collections.emptyList());
        View shown = yourNews.getWindow().getDecorView();
        StartProgram.waitFor(() -> StartProgram.texts(shown).contains("Marathon course record falls in cold rain"), 100);
        assertTrue(StartProgram.texts(shown).contains("Marathon course record falls in cold rain"));
        // The Sports story must be shown, and this other story, which the Sports choice leaves
        // out, must not be.
        assertFalse(StartProgram.texts(shown).contains("Port expansion to bring 800 jobs"));
    }
}
