/*
 * Drives two reader-UI activities under Robolectric on a started SDK and checks what their
 * recycler views show. Each test starts the SDK and builds its activity from an Intent carrying
 * the extras it reads. It then waits for the list to fill and forces a layout at a fixed size.
 * Finally it reads the bound text views through texts. tearDown resets the shared test support
 * after every test, so each test starts the SDK afresh.
 */
package com.sollario.timessdk;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.readerui.R;
import com.sollario.readerui.activity.PSContainerActivity;
import com.sollario.readerui.activity.PSSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The newsstand's screens on a started SDK: its settings in the container activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class NewsstandScreensTest {

    /** An edition of the reader core's stub (stubs/data/C1), whose search the search screen uses. */
    private static final String READER_EDITION = "c1b0a7e2-0000-4000-8000-00000000e101";

    /**
     * Runs after each test, failing ones included, so the state TimesTestSupport holds is reset
     * before the next test begins.
     */
    @After
    public void tearDown() {
        TimesTestSupport.reset();
    }

    /**
     * Collects the text of the view with textId from each child the list has attached at this
     * moment. Children without that view are skipped, so the result can be shorter than
     * getChildCount. It is empty when nothing has been laid out. Items the adapter holds but that
     * have no child view are not seen.
     */
    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) texts.add(String.valueOf(text.getText()));
        }
        return texts;
    }

    /**
     * Measures and lays out the list at exactly 1080 by 1920 pixels so its visible items get child
     * views; without this call, texts could find no children.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void settingsScreenListsTheNewsstandSettings() {
        TimesTestSupport.startSdk();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PSContainerActivity.class)
                .putExtra(PSContainerActivity.ARGS_TARGET, "settings")
                .putExtra(PSContainerActivity.ARGS_TITLE, "Settings");
        ActivityController<PSContainerActivity> controller = Robolectric.buildActivity(PSContainerActivity.class, intent).setup();
        PSContainerActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.ps_settings_recyclerView);
        // The list fills asynchronously, so measuring and reading must wait until at least one
        // child exists.
        TimesTestSupport.await(() -> list.getChildCount() > 0);
        layOut(list);

        List<String> titles = texts(list, R.id.ps_item_setting_title);
        // Compares against titles looked up from string resources rather than literal text.
        assertTrue(titles.toString(), titles.contains(activity.getString(R.string.ps_settings_allowCellular)));
        assertTrue(titles.toString(), titles.contains(activity.getString(R.string.ps_settings_softDeleteCache)));
        // The ARGS_TITLE extra put on the intent is expected to become the action bar title.
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void searchFindsAWordOfTheReadersEdition() {
        TimesTestSupport.startSdk();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PSSearchActivity.class)
                .putExtra("arg_edition_id", READER_EDITION);
        PSSearchActivity activity = Robolectric.buildActivity(PSSearchActivity.class, intent).setup().get();
        EditText query = activity.findViewById(R.id.ps_search_queryText);
        // The query is set before the icon click so that the search runs on this word.
        query.setText("harbour");
        activity.findViewById(R.id.ps_search_icon).performClick();
        RecyclerView results = activity.findViewById(R.id.ps_search_results);
        // Waits on the adapter's item count rather than on children, because results arrive
        // asynchronously and children exist only after layOut.
        TimesTestSupport.await(() -> results.getAdapter().getItemCount() > 0);
        layOut(results);

        // Exactly one result is expected for this word in READER_EDITION. found.get(0) relies on
        // that single result being laid out as the first child.
        assertEquals(1, results.getAdapter().getItemCount());
        List<String> found = texts(results, R.id.ps_item_popupTitle);
        assertTrue(found.toString(), found.get(0).toLowerCase().contains("harbour"));
    }
}
