package com.sollario.reader_sdk;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.menu.PSMenuView;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemTextView;
import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigAction;
import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The reader's menu shows the rows of its default group, skips hidden items, and a tap sends the
 * item's action and closes the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuViewTest {

    @After
    public void tearDown() {
        ReaderTestSupport.reset();
    }

    @Test
    public void tappedRowSendsItsActionAndClosesTheMenu() {
        ReaderManager reader = ReaderTestSupport.startReader();
        List<Action> sent = new ArrayList<>();
        IActionListener observer = action -> sent.add(action);
        reader.getActionManager().addObserver(observer);
        reader.getActionManager().enableObserver(observer);

        PSConfigFloatingMenu menu = new PSConfigFloatingMenu();
        menu.defaultKey = "reader";
        menu.itemMap.put("reader", Arrays.asList(
                item("First page", "openFirstPage", false),
                item("Secret", "closeReader", true),
                item("Last page", "openFinalPage", false)));
        menu.items.add(item("Close", "closeReader", false));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PSMenuView view = new PSMenuView(activity);
        activity.setContentView(view);
        view.setMenu(menu);

        assertEquals("reader", view.getShownKey());
        ViewGroup rows = view.findViewById(R.id.ps_menu_items);
        assertEquals(2, rows.getChildCount());
        PSNavigationBarItemTextView last = (PSNavigationBarItemTextView) rows.getChildAt(1);
        assertEquals("Last page", ((TextView) last.getContentView()).getText().toString());

        last.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, sent.size());
        assertEquals(Action.ActionName.OPEN_FINAL_PAGE, sent.get(0).getName());
        assertEquals(View.GONE, view.getVisibility());

        view.showGroup("no such group");
        assertEquals(1, rows.getChildCount());
        assertFalse(view.getShownKey() != null);
    }

    private static IConfigItem item(String label, String actionName, boolean hidden) {
        PSConfigItemState state = new PSConfigItemState();
        state.label = label;
        state.hidden = hidden;
        state.action = new PSConfigAction();
        state.action.name = actionName;
        return new MenuItem(state);
    }

    /** A menu item with one state. */
    private static final class MenuItem implements IConfigItem {
        private final HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState> states = new HashMap<>();
        private PSConfigItemState.ITEM_STATE current = PSConfigItemState.ITEM_STATE.DEFAULT;
        private String guid;
        private String type = "text";

        MenuItem(PSConfigItemState state) {
            states.put(PSConfigItemState.ITEM_STATE.DEFAULT, state);
        }

        @Override public ArrayList<String> getCachableImages() { return new ArrayList<>(); }
        @Override public PSConfigItemState getCurrentConfigItemState() { return states.get(current); }
        @Override public PSConfigItemState.ITEM_STATE getCurrentState() { return current; }
        @Override public void setCurrentState(PSConfigItemState.ITEM_STATE state) { current = state; }
        @Override public PSConfigItemState getState(PSConfigItemState.ITEM_STATE state) { return states.get(state); }
        @Override public HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState> getStates() { return states; }
        @Override public void setStates(HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState> s) { states.clear(); states.putAll(s); }
        @Override public String getGuid() { return guid; }
        @Override public void setGuid(String g) { guid = g; }
        @Override public String getType() { return type; }
        @Override public void setType(String t) { type = t; }
        @Override public void setDefaultState(PSConfigItemState state) { states.put(PSConfigItemState.ITEM_STATE.DEFAULT, state); }
    }
}
