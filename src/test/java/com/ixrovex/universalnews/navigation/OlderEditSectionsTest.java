/*
 * Drives the main screen's drawer and section editing under Robolectric against the stub servers.
 * One test swaps the edit-sections fragment in, unchecks a section and pops back to see the tabs
 * change. Others open the drawer without animation and tap its rows by label. They check the
 * newsletter prompt, that each row label appears once, the service started for offline reading
 * with its progress label, and the broadcast sent when the Saved tab is tapped.
 */
package com.ixrovex.universalnews.navigation;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.ct.data.ContentProviders;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.OlderAppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing the sections from the drawer: a section switched off leaves the main screen's tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UniversalNewsApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class OlderEditSectionsTest {

    @Before
    public void setUp() {
        stubs.server.StubServers.startAll();
        Robolectric.setupContentProvider(ContentProviders.CTDSCacheContentProvider.class, "com.cyvarix.next.data.ct.content");
    }

    @Test
    public void aSectionSwitchedOffLeavesTheTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Waits for both the Entertainment tab and a headline, so the section later removed is
        // known to be present first.
        OlderAppTest.waitForTexts(main, t -> t.contains("Entertainment") && t.contains("City council approves new downtown transit plan"));

        // Adding to the back stack lets popBackStackImmediate below return to the main screen, and
        // executePendingTransactions applies the replace at once.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, EditSectionsFragment.newInstance()).addToBackStack(null).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        OlderAppTest.waitForTexts(main, t -> t.contains("Entertainment"));
        ListView list = main.findViewById(R.id.edit_section_list_view);
        // Only rows currently laid out are children of the list, so a row not laid out would not
        // be unchecked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Entertainment".contentEquals(((TextView) row.findViewById(R.id.nav_sections_text)).getText())) {
                ((CheckBox) row.findViewById(R.id.nav_sections_checkBox)).setChecked(false);
            }
        }
        // Leaving the editor must rebuild the tabs without the unchecked section, while others
        // such as Sports stay.
        main.getSupportFragmentManager().popBackStackImmediate();
        List<String> texts = OlderAppTest.waitForTexts(main, t -> !t.contains("Entertainment") && t.contains("Sports"));
        assertFalse(texts.toString(), texts.contains("Entertainment"));
        assertTrue(texts.toString(), texts.contains("Sports"));
    }

    /** The main screen's drawer, opened as its toolbar button opens it. */
    private static ListView openDrawer(MainActivity main) throws InterruptedException {
        // Waits for the first headline, then opens the left drawer with animation off so no
        // animation has to run.
        OlderAppTest.waitForTexts(main, t -> t.contains("City council approves new downtown transit plan"));
        ((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.LEFT, false);
        // Newsletter appearing marks the drawer's rows as shown; the list returned is the view
        // with the platform list id.
        OlderAppTest.waitForTexts(main, t -> t.contains("Newsletter"));
        return main.findViewById(android.R.id.list);
    }

    /**
     * Clicks every laid-out row whose label matches, passing the row index as both position and
     * id.
     */
    private static void tapRow(ListView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.lbl_list_item)).getText())) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
    }

    @Test
    public void theDrawersNewsletterRowOpensItsPrompt() throws Exception {
        // Builds the main screen, opens its drawer and taps the Newsletter row.
        tapRow(openDrawer(Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get()), "Newsletter");
        // Idles so the prompt is shown, then reads the latest dialog's message text.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().equals("Sign up?"));
    }

    @Test
    public void theDrawerListsEachRowOnceAndTheDownloadsProgressOnOfflineReading() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ListView rows = openDrawer(main);
        List<String> labels = com.dorbeza.start.StartProgram.texts(rows);
        // Labels are unique when the list and the set built from it have the same size.
        assertTrue(labels.toString(), labels.size() == new java.util.HashSet<>(labels).size() && labels.contains("eNewspaper"));
        tapRow(rows, "Offline Reading");
        // Tapping Offline Reading must start a service.
        assertTrue(shadowOf(main).getNextStartedService() != null);
        // the download service's progress, one section of five done
        main.sendBroadcast(new Intent(main.getPackageName() + ".download.update.action")
                .putExtra("progress_extra", 1f).putExtra("sectionCnt_extra", 5));
        // The progress broadcast above reports 1 of 5 sections, 1 / 5 = 20 %, so the row's label
        // must change from Offline Reading to Offline reading 20%.
        labels = OlderAppTest.waitForTexts(main, t -> !t.contains("Offline Reading"));
        assertTrue(labels.toString(), labels.contains("Offline reading 20%") && !labels.contains("Offline Reading"));
    }

    @Test
    public void theSavedPageMovedOffTheFrontIsRefreshedWhenSelected() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Seeds the stored front page order with two entries before the main screen is built;
        // commit writes synchronously.
        app.getSharedPreferences("frontpages", android.content.Context.MODE_PRIVATE).edit()
                .putStringSet("frontpage_order", java.util.Set.of("000|1|true", "001|1000000|true")).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        OlderAppTest.waitForTexts(main, t -> t.contains("City council approves new downtown transit plan"));
        // Counts the broadcasts already sent so only those after the tap are checked.
        int sent = shadowOf(app).getBroadcastIntents().size();
        // The tap helper's boolean result must be true for the test to go on.
        assertTrue(com.dorbeza.start.StartProgram.tap(main.getWindow().getDecorView(), "Saved"));
        // A predicate that always passes makes exactly one round of idling, enough to run the
        // tap's posted work.
        OlderAppTest.waitForTexts(main, t -> true);
        List<Intent> later = shadowOf(app).getBroadcastIntents().subList(sent, shadowOf(app).getBroadcastIntents().size());
        // At least one later broadcast must carry the save deep-link action.
        assertTrue(later.toString(), later.stream().anyMatch(i -> ".deeplink.save".equals(i.getAction())));
    }
}
