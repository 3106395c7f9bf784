/*
 * Robolectric tests that drive RestaurantsActivity against the stub servers. Each test first calls
 * start(), which builds the activity and pumps the main looper until the row "Harbor Lantern Deli"
 * is on screen. Views are then found by their exact text through YourNewsTopicsActivityTest.find,
 * and later screen changes are waited on with StartProgram.waitFor. One test walks the list, opens
 * a place's page and comes back. One test feeds the adapter a place directly and checks the image
 * URL it asks for. One test steps through the six sort options in a fixed order, each step
 * starting from the sort the previous step left in force.
 */
package com.dorbeza.activities;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.specialsection.SpecialSectionContentItemAdapter;
import com.dorbeza.specialsection.SpecialSectionItem;
import com.dorbeza.start.StartProgram;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The special section: the bundled guide's places listed by rank, counting down (the list's first sort option); a
 * place opens its page, back returns to the list; each sort option orders the places as its label says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RestaurantsActivityTest {

    /**
     * The stub servers are started before the activity is built because the list loads from them.
     * The loop runs at most 50 rounds. Each round advances the main looper's clock by 200 ms, so
     * it covers up to 10 s of looper time. Each round also sleeps 50 ms of real time so that work
     * on other threads can post its results. The activity is returned even if the row never
     * appears; each test's own assertions catch that case.
     */
    private static RestaurantsActivity start() throws Exception {
        stubs.server.StubServers.startAll();
        RestaurantsActivity activity = Robolectric.buildActivity(RestaurantsActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        for (int round = 0; round < 50 && YourNewsTopicsActivityTest.find(root, "Harbor Lantern Deli") == null; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return activity;
    }

    @Test
    public void theGuidesPlacesAreListedByRank() throws Exception {
        RestaurantsActivity activity = start();
        View root = activity.getWindow().getDecorView();
        View first = YourNewsTopicsActivityTest.find(root, "Harbor Lantern Deli");
        View second = YourNewsTopicsActivityTest.find(root, "Tallow & Thyme");
        assertTrue(first != null && second != null);
        // Window coordinates are compared on y (index 1): a smaller y means the first-ranked place
        // is drawn above the second.
        int[] a = new int[2], b = new int[2];
        first.getLocationInWindow(a);
        second.getLocationInWindow(b);
        assertTrue(a[1] < b[1]);

        // Climbs from the matched text up to the row view, the RecyclerView's direct child, and
        // clicks that row. The text must sit inside a RecyclerView for this loop to stop.
        View card = first;
        while (!(card.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        // Waits up to 20 rounds of 200 ms looper time for the address on the place's page.
        for (int round = 0; round < 20 && YourNewsTopicsActivityTest.find(root, "412 Brisbury Rd.") == null; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(YourNewsTopicsActivityTest.find(root, "412 Brisbury Rd.") != null);

        // back to the list, scrolled on past its ad slot (the ad reads the config's ads block)
        activity.onBackPressed();
        // The condition never holds, so waitFor serves only as a wait for the list to come back.
        StartProgram.waitFor(() -> false, 5);
        RecyclerView list = activity.findViewById(com.dorbeza.R.id.sectionRecyclerView);
        // Scrolling by one full list height brings the rows after the ad slot into layout, so find
        // can reach "Blue Heron Kitchen".
        list.scrollBy(0, list.getHeight());
        StartProgram.waitFor(() -> false, 5);
        assertTrue(YourNewsTopicsActivityTest.find(root, "Blue Heron Kitchen") != null);
    }

    @Test
    public void aSavedCardAsksForItsPictureInTheSizedForm() throws Exception {
        RestaurantsActivity activity = start();
        RecyclerView list = activity.findViewById(com.dorbeza.R.id.sectionRecyclerView);
        SpecialSectionContentItemAdapter adapter = (SpecialSectionContentItemAdapter) list.getAdapter();
        // View type 1 yields the content holder, so the cast relies on the adapter mapping type 1
        // to ViewHolder_Content.
        SpecialSectionContentItemAdapter.ViewHolder_Content saved =
                (SpecialSectionContentItemAdapter.ViewHolder_Content) adapter.onCreateViewHolder(list, 1);
        SpecialSectionItem place = new SpecialSectionItem();
        place.setName("Copper Ladle");
        // The URL is given in its 750/750x422 form. The adapter is expected to rewrite both path
        // parts to the square row size, e.g. a size of 120 px gives ".../place-1/120/120x120".
        place.setImage_url("http://127.0.0.1:18430/images/place-1/750/750x422");
        adapter.setContent(saved, place, 1);
        int size = activity.getResources().getDimensionPixelSize(com.dorbeza.R.dimen.article_row_image_size);
        assertEquals("http://127.0.0.1:18430/images/place-1/" + size + "/" + size + "x" + size,
                ((NetworkAnimatedImageView) saved.itemView.findViewById(com.dorbeza.R.id.cell_main_image)).getImageUrl());
    }

    @Test
    public void eachSortOrdersThePlacesAsItsLabelSays() throws Exception {
        RestaurantsActivity activity = start();
        View root = activity.getWindow().getDecorView();
        // Six labels are assumed, matching the six entries of places and the modulo 6 below. The
        // places list is indexed by choice and names the place expected first under that sort; a
        // name may repeat.
        String[] labels = activity.getResources().getStringArray(com.dorbeza.R.array.special_section_sort_options);
        List<String> places = Arrays.asList("Harbor Lantern Deli", "Copper Ladle", "Harbor Lantern Deli",
                "Copper Ladle", "Blue Heron Kitchen", "Tallow & Thyme");
        // the sort is kept across lists: the last choice is the first one again
        for (int choice : new int[]{1, 2, 3, 4, 5, 0}) {
            // Before the dialog opens, the header still shows the previous choice: choice 1 looks
            // for labels[0], and the final choice 0 looks for labels[5].
            String label = labels[(choice + 5) % 6]; // the header shows the sort in force
            ((RecyclerView) activity.findViewById(com.dorbeza.R.id.sectionRecyclerView)).scrollToPosition(0);
            StartProgram.waitFor(() -> StartProgram.texts(root).contains(label), 20);
            assertTrue(label, StartProgram.tap(root, label));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Picks the option at position choice in the sort dialog the tap opened.
            dialog.getListView().performItemClick(null, choice, choice);
            StartProgram.waitFor(() -> false, 5);
            // The first on-screen text that is one of the place names is taken as the top of the
            // list. The assertion message is the label of the sort under test.
            String shown = StartProgram.texts(root).stream().filter(places::contains).findFirst().orElse(null);
            assertEquals(labels[choice], places.get(choice), shown);
        }
    }
}
