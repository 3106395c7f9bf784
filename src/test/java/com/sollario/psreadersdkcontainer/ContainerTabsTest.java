/*
 * Checks EditionTabArchive on its own inside a plain FragmentActivity. The fragment turns a list
 * of PublicationModel objects into one tab per publication, and the pager's archive list for the
 * first tab fills with that publication's editions from the SDK started through TimesTestSupport.
 * One test hands over the list from the ready listener, after the view exists; the other hands it
 * over before the fragment is attached. Both must end with matching tabs, and each test starts the
 * SDK itself while tearDown resets it.
 */
package com.sollario.psreadersdkcontainer;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sollario.psreadersdkcontainer.ui.fragment.tab.EditionTabArchive;
import com.sollario.readerui.R;
import com.sollario.readerui.component.model.PublicationModel;
import com.sollario.readerui.widget.PSTitledContentRecycler;
import com.sollario.timessdk.TimesTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The container's tabs of publications (as the app's e-edition tab gives them): a tab a
 * publication, and the first tab lists its editions from the reader's stub (stubs/data/C1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class ContainerTabsTest {

    @After
    public void tearDown() {
        // Reset after every test, since each test calls startSdk on its own.
        TimesTestSupport.reset();
    }

    @Test
    public void tabsShowThePublicationsAndTheFirstOnesEditions() {
        TimesTestSupport.startSdk();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The MaterialComponents theme must be in place before setup() creates the activity, or
        // the TabLayout inflated later cannot be built.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        FragmentActivity host = controller.setup().get();

        ArrayList<PublicationModel> publications = new ArrayList<>();
        // Only the id and the name are read by the assertions here; the name becomes the tab text.
        publications.add(new PublicationModel("c1b0a7e2-0000-4000-8000-00000000a001", "The Morning Ledger", "replica", 999,
                null, null, null, null, null, null));
        publications.add(new PublicationModel("c1b0a7e2-0000-4000-8000-00000000a002", "Weekend Review", "replica", 999,
                null, null, null, null, null, null));
        EditionTabArchive tabs = new EditionTabArchive();
        // The list is given from the ready listener, so it reaches the fragment only after the
        // fragment signals ready; returning Unit.INSTANCE satisfies the Kotlin function type.
        tabs.setMReadyListener(() -> {
            tabs.setPublicationsList(publications);
            return Unit.INSTANCE;
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();

        TabLayout tabLayout = tabs.requireView().findViewById(R.id.ps_multiGroup_tabLayout);
        // Tabs are built asynchronously after the list arrives, so the count is polled instead of
        // read straight after commitNow.
        TimesTestSupport.await(() -> tabLayout.getTabCount() == 2);
        assertEquals("The Morning Ledger", String.valueOf(tabLayout.getTabAt(0).getText()));
        assertEquals("Weekend Review", String.valueOf(tabLayout.getTabAt(1).getText()));

        View pager = tabs.requireView().findViewById(R.id.ps_multiGroup_pager);
        // The archive recycler lives inside the pager page and is created later than the tabs. The
        // helper returns null until then, and the wait requires at least three adapter items
        // before any titles are read.
        TimesTestSupport.await(() -> archive(pager) != null && archive(pager).getAdapter() != null
                && archive(pager).getAdapter().getItemCount() >= 3);
        RecyclerView archive = archive(pager);
        // RecyclerView creates child views only during layout, so it is measured and laid out by
        // hand at an exact 1080 by 1920 size; without this, getChildCount would stay zero.
        archive.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        archive.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        // Only laid-out children are visited, and a child without the title view is skipped, so
        // the check searches whatever rows carry a title.
        for (int i = 0; i < archive.getChildCount(); i++) {
            TextView title = archive.getChildAt(i).findViewById(R.id.ps_item_title);
            if (title != null) titles.add(String.valueOf(title.getText()));
        }
        // The collected titles serve as the failure message, so a missing edition name shows what
        // was listed instead.
        assertTrue(titles.toString(), titles.contains("Wednesday 16 December"));
    }

    /** The container gives the list before the tabs' view exists (its switch to the editions tab). */
    @Test
    public void tabsShowAListGivenBeforeTheirViewExists() {
        TimesTestSupport.startSdk();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        FragmentActivity host = controller.setup().get();

        ArrayList<PublicationModel> publications = new ArrayList<>();
        publications.add(new PublicationModel("c1b0a7e2-0000-4000-8000-00000000a001", "The Morning Ledger", "replica", 999,
                null, null, null, null, null, null));
        EditionTabArchive tabs = new EditionTabArchive();
        // Here the list is set before the fragment is attached, when it has no view yet, so the
        // fragment must keep the list until its view exists.
        tabs.setPublicationsList(publications);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();

        TabLayout tabLayout = tabs.requireView().findViewById(R.id.ps_multiGroup_tabLayout);
        // One publication gives one tab.
        TimesTestSupport.await(() -> tabLayout.getTabCount() == 1);
        assertEquals("The Morning Ledger", String.valueOf(tabLayout.getTabAt(0).getText()));
    }

    private static RecyclerView archive(View pager) {
        // Null when the pager has not yet inflated the archive container, which lets the await
        // above poll without failing.
        PSTitledContentRecycler container = pager.findViewById(R.id.ps_newsstand_archiveContainer);
        return container == null ? null : container.getMRecyclerView();
    }
}
