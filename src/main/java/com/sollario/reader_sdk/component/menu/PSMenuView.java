package com.sollario.reader_sdk.component.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemTextView;
import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.IConfigMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A reader menu from the config (e.g. the reader's floating menu): one row per item of the
 * shown group, labelled and coloured by the item's current state. Tapping an enabled row sends
 * the item's action to the reader's action manager and closes the menu. Hidden items get no row.
 * <p>
 * A subclass may give another layout; rows go into its view with id ps_menu_items, or into a
 * vertical list added to the menu when the layout has none.
 */
public class PSMenuView extends com.sollario.reader_sdk.widget.BasicComponentView {
    private static final String TAG = PSMenuView.class.getSimpleName();

    private IConfigMenu mMenu;
    private String mShownKey;
    private ViewGroup mItemsContainer;

    public PSMenuView(Context context) {
        super(context);
    }

    public PSMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PSMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayout() {
        return R.layout.ps_menu_view;
    }

    @Override
    protected void initView() {
        super.initView();
        View container = rootView != null ? rootView.findViewById(R.id.ps_menu_items) : null;
        if (container instanceof ViewGroup) {
            mItemsContainer = (ViewGroup) container;
        } else {
            LinearLayout list = new LinearLayout(getContext());
            list.setOrientation(LinearLayout.VERTICAL);
            addView(list, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mItemsContainer = list;
        }
    }

    /**
     * Sets the menu and shows its default group (all its items when it has no groups).
     */
    public void setMenu(IConfigMenu menu) {
        mMenu = menu;
        showGroup(menu != null ? menu.getDefaultKey() : null);
    }

    public IConfigMenu getMenu() {
        return mMenu;
    }

    /**
     * The key of the group shown, or null when the menu's plain item list is shown.
     */
    public String getShownKey() {
        return mShownKey;
    }

    /**
     * Shows the rows of the menu's group with this key; an unknown or null key shows the menu's
     * plain item list.
     */
    public void showGroup(String key) {
        try {
            mItemsContainer.removeAllViews();
            mShownKey = null;
            if (mMenu == null) return;
            List<IConfigItem> items = null;
            Map<String, List<IConfigItem>> map = mMenu.getItemMap();
            if (key != null && map != null && map.containsKey(key)) {
                items = map.get(key);
                mShownKey = key;
            }
            if (items == null) items = mMenu.getItems();
            if (items == null) return;
            for (IConfigItem item : new ArrayList<>(items)) {
                View row = makeRow(item);
                if (row != null) mItemsContainer.addView(row);
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * The row for one item, or null when the item is hidden or has no state.
     */
    protected View makeRow(final IConfigItem item) {
        final PSConfigItemState state = item != null ? item.getCurrentConfigItemState() : null;
        if (state == null || state.hidden) return null;
        PSNavigationBarItemTextView row = new PSNavigationBarItemTextView(getContext());
        row.setText(state.label != null ? state.label : "");
        row.updateTintColour(state);
        row.setAction(state.action);
        row.setUrl(state.url);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        row.setPadding(padding * 2, padding, padding * 2, padding);
        row.setEnabled(state.enabled);
        row.setTag(item);
        if (state.enabled) {
            row.setOnClickListener(v -> onItemClicked(item, state));
        }
        return row;
    }

    /**
     * Back inside the menu; false when the menu has nothing to go back from.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Sends the item's action (when it has one) and closes the menu.
     */
    protected void onItemClicked(IConfigItem item, PSConfigItemState state) {
        try {
            if (state.action != null && ReaderManagerInstance.getInstance() != null
                    && ReaderManagerInstance.getInstance().getActionManager() != null) {
                Action action = new Action(state.action);
                ReaderManagerInstance.getInstance().getActionManager().notify(action);
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        hideView();
    }
}
