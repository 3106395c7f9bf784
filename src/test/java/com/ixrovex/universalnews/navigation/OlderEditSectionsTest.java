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
        OlderAppTest.waitForTexts(main, t -> t.contains("Entertainment") && t.contains("City council approves new downtown transit plan"));

        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, EditSectionsFragment.newInstance()).addToBackStack(null).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        OlderAppTest.waitForTexts(main, t -> t.contains("Entertainment"));
        ListView list = main.findViewById(R.id.edit_section_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Entertainment".contentEquals(((TextView) row.findViewById(R.id.nav_sections_text)).getText())) {
                ((CheckBox) row.findViewById(R.id.nav_sections_checkBox)).setChecked(false);
            }
        }
        main.getSupportFragmentManager().popBackStackImmediate();
        List<String> texts = OlderAppTest.waitForTexts(main, t -> !t.contains("Entertainment") && t.contains("Sports"));
        assertFalse(texts.toString(), texts.contains("Entertainment"));
        assertTrue(texts.toString(), texts.contains("Sports"));
    }
}
