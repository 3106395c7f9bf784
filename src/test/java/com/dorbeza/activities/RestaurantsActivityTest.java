package com.dorbeza.activities;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The special section: the bundled guide's places listed by rank, counting down (the list's first sort option); a
 * place opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RestaurantsActivityTest {

    @Test
    public void theGuidesPlacesAreListedByRank() throws Exception {
        stubs.server.StubServers.startAll();
        RestaurantsActivity activity = Robolectric.buildActivity(RestaurantsActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        for (int round = 0; round < 50 && YourNewsTopicsActivityTest.find(root, "Harbor Lantern Deli") == null; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        View first = YourNewsTopicsActivityTest.find(root, "Harbor Lantern Deli");
        View second = YourNewsTopicsActivityTest.find(root, "Tallow & Thyme");
        assertTrue(first != null && second != null);
        int[] a = new int[2], b = new int[2];
        first.getLocationInWindow(a);
        second.getLocationInWindow(b);
        assertTrue(a[1] < b[1]);

        View card = first;
        while (!(card.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        for (int round = 0; round < 20 && YourNewsTopicsActivityTest.find(root, "412 Brisbury Rd.") == null; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(YourNewsTopicsActivityTest.find(root, "412 Brisbury Rd.") != null);
    }
}
