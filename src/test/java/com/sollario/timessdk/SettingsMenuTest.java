/*
 * Drives the settings menu fragment under Robolectric with hand-built rows, then inspects its
 * rendered RecyclerView and the actions it emits. openMenu hosts the fragment in a bare activity
 * and forces measure and layout at 1080 by 1920, so the list creates its row views. Only after
 * that does it register mObserver on the reader's action manager, so every row action lands in
 * mSent. Each test starts the SDK first, because openMenu reaches the ReaderManagerInstance
 * singleton. The pager test instead feeds the stub config through transformSettingsMenu.
 */
package com.sollario.timessdk;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.configlib.model.ToolbarItem;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.object.config.PSConfigAction;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.configlib.model.ConfigModel;
import com.sollario.timessdk.sdk.SdkManager;
import com.sollario.configlib.model.Settings;
import com.sollario.timessdk.ui.adapter.SettingsPagerAdapter;
import com.sollario.timessdk.ui.fragment.reader.menu.SettingsMenuFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The reader's settings drawer (one page of the settings menu) on a started SDK: its rows, the
 * fit-to-width switch read from the reader's preferences, and the actions its rows send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class SettingsMenuTest {

    /**
     * Actions seen by the observer, in arrival order. JUnit makes a new test instance per method,
     * so each test starts with an empty list.
     */
    private final List<Action> mSent = new ArrayList<>();
    private final IActionListener mObserver = action -> {
        mSent.add(action);
        return false;
    };

    @After
    public void tearDown() {
        // Clearing ReaderManagerInstance also drops the action manager holding mObserver, so
        // observers from one test cannot record another test's clicks.
        TimesTestSupport.reset();
    }

    /** A menu row as the reader's config manager leaves it: a type, and a default state with a label and an action. */
    private static ToolbarItem item(String action, String type, String label, String configAction, String customView) {
        // Of the constructor's arguments, only the action, the label and one true flag are filled.
        // The type and states the menu reads are set below.
        ToolbarItem item = new ToolbarItem(action, null, null, label, true, null, null, null, null, null,
                null, null, false, null, null, null, null);
        // In the tests below, toggleItem rows render a switch (menu_switch), and a null type gives
        // a plain clickable row.
        item.setItemType(type);
        PSConfigItemState state = new PSConfigItemState();
        state.label = label;
        // Without a configAction the state has no action at all, as for the divider row.
        if (configAction != null) {
            state.action = new PSConfigAction();
            state.action.name = configAction;
            // The CUSTOM_VIEW argument is added only when given; the fit-to-width row passes its
            // own name here.
            if (customView != null) {
                state.action.args = new HashMap<>();
                state.action.args.put("CUSTOM_VIEW", customView);
            }
        }
        HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState> states = new HashMap<>();
        states.put(PSConfigItemState.ITEM_STATE.DEFAULT, state);
        item.setItemStates(states);
        // The current state points at the DEFAULT entry just stored, so the row shows this label
        // and sends this action.
        item.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT);
        return item;
    }

    private RecyclerView openMenu(List<ToolbarItem> items) {
        // setup takes the activity through create, start and resume, so the fragment is committed
        // to a live host.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        SettingsMenuFragment fragment = new SettingsMenuFragment();
        // Rows and title are set before commitNow, which builds the fragment's view synchronously.
        fragment.setMItems(items);
        fragment.setMTitle("Reader");
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.settings_menu_recycler);
        // RecyclerView creates child views only when measured and laid out. With exact specs of
        // 1080 by 1920 px, every row fits, so the child count equals the item count.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The observer is registered after layout, so it sees only actions from clicks the test
        // makes.
        ReaderManagerInstance.getInstance().getActionManager().addObserver(mObserver);
        ReaderManagerInstance.getInstance().getActionManager().enableObserver(mObserver);
        return list;
    }

    @Test
    public void menuShowsItsRowsAndTheFitToWidthSetting() {
        TimesTestSupport.startSdk();
        // commit writes synchronously, so the preference is already set when the switch is bound.
        ReaderPreferences.getInternalPrefs().edit().putBoolean("useFitToWidth", true).commit();
        RecyclerView list = openMenu(Arrays.asList(
                item("toggleFitToWidth", "toggleItem", "Fit to width", "toggleFitToWidth", "toggleFitToWidth"),
                item("divider", "divider", "", null, null),
                item("openArchive", null, "Archive", "openArchive", null)));

        assertEquals(3, list.getAdapter().getItemCount());
        // getItemCount is the data size; getChildCount shows that all three rows were actually
        // laid out, the divider included.
        assertEquals(3, list.getChildCount());
        TextView toggleTitle = list.getChildAt(0).findViewById(R.id.menu_title_tv);
        assertEquals("Fit to width", String.valueOf(toggleTitle.getText()));
        SwitchCompat fit = list.getChildAt(0).findViewById(R.id.menu_switch);
        assertTrue(fit.isEnabled());
        // The switch is checked because useFitToWidth was written as true above.
        assertTrue(fit.isChecked());
        TextView archiveTitle = list.getChildAt(2).findViewById(R.id.menu_title_tv);
        assertEquals("Archive", String.valueOf(archiveTitle.getText()));
        // The version text sits in the list's parent, outside the adapter rows. The text doubles
        // as the failure message, so a mismatch shows what was rendered.
        TextView version = ((View) list.getParent()).findViewById(R.id.settings_menu_versionText);
        assertTrue(String.valueOf(version.getText()), String.valueOf(version.getText()).startsWith("Version "));
    }

    @Test
    public void rowsSendTheirActions() {
        TimesTestSupport.startSdk();
        // Fit to width starts off, so clicking the switch must turn it on.
        ReaderPreferences.getInternalPrefs().edit().putBoolean("useFitToWidth", false).commit();
        ToolbarItem archive = item("openArchive", null, "Archive", "openArchive", null);
        RecyclerView list = openMenu(Arrays.asList(
                item("toggleFitToWidth", "toggleItem", "Fit to width", "toggleFitToWidth", "toggleFitToWidth"),
                archive));

        SwitchCompat fit = list.getChildAt(0).findViewById(R.id.menu_switch);
        assertFalse(fit.isChecked());
        // The click sends TOGGLE_FIT_TO_WIDTH with VALUE set to the new state, true, and FLAG set
        // to toggleFitToWidth.
        fit.performClick();
        // Exactly one action: the switch click sends nothing else to the observer.
        assertEquals(1, mSent.size());
        Action toggled = mSent.get(0);
        assertEquals(Action.ActionName.TOGGLE_FIT_TO_WIDTH, toggled.getName());
        assertEquals(Boolean.TRUE, toggled.getParam(Action.ActionParam.VALUE));
        assertEquals("toggleFitToWidth", toggled.getParam(Action.ActionParam.FLAG));

        // The click goes to the whole row view, not one of its children.
        list.getChildAt(1).performClick();
        assertEquals(2, mSent.size());
        Action opened = mSent.get(1);
        assertEquals(Action.ActionName.OPEN_ARCHIVE, opened.getName());
        assertEquals("SettingsMenuFragment", opened.getOrigin());
        // The action names the fragment's simple class name as its origin and carries the same
        // ToolbarItem instance as MEDIA_OBJECT.
        assertSame(archive, opened.getParam(Action.ActionParam.MEDIA_OBJECT));
    }

    @Test
    public void pagerHasAPagePerSettingsGroupOfTheConfig() {
        SdkManager sdk = TimesTestSupport.startSdk();
        ConfigModel config = TimesTestSupport.loadConfig(sdk);
        // transformSettingsMenu returns the config's settings with the SDK's rows added. The cast
        // assumes it returns a Settings.
        Settings settings = (Settings) sdk.transformSettingsMenu(config.getSettings());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingsPagerAdapter pager = new SettingsPagerAdapter(activity.getSupportFragmentManager());
        pager.setMItemGroups(settings.getItemGroups());

        // One page per item group: the two groups give two pages, titled from the groups.
        assertEquals(2, pager.getCount());
        assertEquals("Settings", String.valueOf(pager.getPageTitle(0)));
        assertEquals("Account", String.valueOf(pager.getPageTitle(1)));
        // getItem(1) builds the second page's fragment, whose title and rows come from the second
        // group.
        SettingsMenuFragment account = (SettingsMenuFragment) pager.getItem(1);
        assertEquals("Account", account.getMTitle());
        // into the config's empty group the SDK adds a divider ("None"), subscribe and privacy policy
        List<String> actions = new ArrayList<>();
        // Rows are compared by action only, in order.
        for (ToolbarItem row : account.getMItems()) actions.add(row.getAction());
        assertEquals(Arrays.asList("None", "Subscribe", "privacyPolicy"), actions);
    }
}
