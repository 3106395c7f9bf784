/*
 * Tracks the display state of configurable items in the header and footer navigation bars and in
 * keyed menus. Each area is a sparse array that maps an item's position in its config list to an
 * ITEM_STATE. The setup methods seed these arrays from each item's current state. The update
 * methods take an action, find every item whose default action matches it, and write the new state
 * both into the array and onto the config item. Matching goes through getIndexesForActionName
 * after the action manager translates the action to a user action name. Most working methods catch
 * any Throwable, report it through ReaderManager.reportError, and return whatever they had built
 * so far.
 */
package com.sollario.reader_sdk.component.config;

import android.util.SparseArray;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.IConfigMenu;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditionState {

    /**
     * Used as the source tag of every ContentException this class reports.
     */
    private final static String TAG = "EditionState";
    /**
     * Header bar states per area. Each key is an item's position in that area's config item list,
     * so these arrays are only meaningful against the same list they were built from.
     */
    private SparseArray<PSConfigItemState.ITEM_STATE> mLeftStates;
    private SparseArray<PSConfigItemState.ITEM_STATE> mMiddleStates;
    private SparseArray<PSConfigItemState.ITEM_STATE> mRightStates;

    /**
     * Footer counterparts of the three header arrays, chosen whenever a method gets isHeader
     * false.
     */
    private SparseArray<PSConfigItemState.ITEM_STATE> mFooterLeftStates;
    private SparseArray<PSConfigItemState.ITEM_STATE> mFooterMiddleStates;
    private SparseArray<PSConfigItemState.ITEM_STATE> mFooterRightStates;

    /**
     * Menu states keyed by the same keys as the menu config's item map, each value indexed by
     * position in that key's item list.
     */
    private HashMap<String, SparseArray<PSConfigItemState.ITEM_STATE>> mMenuStates;

    public EditionState() {
        // If an allocation throws, the error is reported and any field not yet assigned stays
        // null.
        try {
            mLeftStates = new SparseArray<>();
            mMiddleStates = new SparseArray<>();
            mRightStates = new SparseArray<>();
            /* footer navigation bar state arrays */
            mFooterLeftStates = new SparseArray<>();
            mFooterMiddleStates = new SparseArray<>();
            mFooterRightStates = new SparseArray<>();
            mMenuStates = new HashMap<>();
        } catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    // Copies the state arrays into a new instance; the menu map itself is a shallow copy
    @Override
    public EditionState clone() {
        try {
            // The new instance's own empty arrays are discarded and replaced by the clones below.
            EditionState editionState = new EditionState();
            editionState.mLeftStates = mLeftStates.clone();
            editionState.mMiddleStates = mMiddleStates.clone();
            editionState.mRightStates = mRightStates.clone();
            editionState.mFooterLeftStates = mFooterLeftStates.clone();
            editionState.mFooterMiddleStates = mFooterMiddleStates.clone();
            editionState.mFooterRightStates = mFooterRightStates.clone();

            // Only the map is cloned, so both instances share the same menu SparseArrays, and an
            // updateState on a menu through either one shows up in the other.
            editionState.mMenuStates = (HashMap) mMenuStates.clone();
            return editionState;
        } catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
        // Reached only after a reported failure, so callers get null.
        return null;
    }

    /**
     * Returns the positions in items whose DEFAULT state's action has the given name. For
     * OPEN_CUSTOM_VIEW it also compares the CUSTOM_VIEW parameter case-insensitively when both
     * sides carry it; otherwise the name match alone counts. Example: desired OPEN_CUSTOM_VIEW
     * with view "search" against item 0 with view "Search", item 1 without params, and item 2 with
     * another action name gives [0, 1]. A null list yields an empty list, and a throw mid-scan is
     * reported with the indexes found so far returned.
     */
    public List<Integer> getIndexesForActionName(List<IConfigItem> items, Action.ActionName inActionName, Action desiredAction, PSConfigItemState.ITEM_STATE state) {
        List<Integer> indexes = new ArrayList<Integer>();
        if (items != null) {
            try {
                int items_count = items.size();
                //find index (s) of action so we only have to change the item and not the whole state array
                for (int a = 0; a < items_count; a++) {
                    final IConfigItem item = items.get(a);
                    // Matching always uses the DEFAULT state's action, not the current one, so an
                    // item is found the same way whatever state it is in.
                    final PSConfigItemState defaultState = item.getState(PSConfigItemState.ITEM_STATE.DEFAULT);
                    if (defaultState == null || defaultState.action == null)
                        continue;

                    Action itemAction = new Action(defaultState.action);
                    // A null inActionName matches nothing, so the result stays empty.
                    if (inActionName != null && inActionName.equals(itemAction.getName())) {
                        HashMap<Action.ActionParam, Object> desiredActionParams = desiredAction.getParams();
                        if (inActionName.equals(Action.ActionName.OPEN_CUSTOM_VIEW) && desiredActionParams != null) {
                            HashMap<Action.ActionParam, Object> inactionParams = itemAction.getParams();
                            if (inactionParams != null) {
                                // If either side lacks CUSTOM_VIEW, the item falls to the else
                                // branch and still counts as a match.
                                if (desiredActionParams.containsKey(Action.ActionParam.CUSTOM_VIEW) && inactionParams.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                                    String desiredCustomView = (String) desiredActionParams.get(Action.ActionParam.CUSTOM_VIEW);
                                    String inCustomView = (String) inactionParams.get(Action.ActionParam.CUSTOM_VIEW);
                                    if (desiredCustomView.equalsIgnoreCase(inCustomView)) {
                                        indexes.add(a);
                                    }
                                } else {
                                    indexes.add(a);
                                }
                            } else {
                                indexes.add(a);
                            }
                        } else {
                            indexes.add(a);
                        }
                    }
                }
            } catch (Throwable e) {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(e);
                ReaderManager.reportError(ce);
            }
        }
        return indexes;
    }

    /**
     * Getters return the live arrays, so a caller writing to them changes this instance's state
     * directly.
     */
    public SparseArray<PSConfigItemState.ITEM_STATE> getLeftStates(boolean isHeader) {
        return (isHeader ? mLeftStates : mFooterLeftStates);
    }

    public Map<String, SparseArray<PSConfigItemState.ITEM_STATE>> getMenuStates() {
        return mMenuStates;
    }

    public SparseArray<PSConfigItemState.ITEM_STATE> getMiddleStates(boolean isHeader) {
        return (isHeader ? mMiddleStates : mFooterMiddleStates);
    }

    public SparseArray<PSConfigItemState.ITEM_STATE> getRightStates(boolean isHeader) {
        return (isHeader ? mRightStates : mFooterRightStates);
    }

    /**
     * Setters store the given reference without copying. A null stored here makes
     * updateNavBarStates skip that area.
     */
    public void setLeftStates(SparseArray<PSConfigItemState.ITEM_STATE> leftStates, boolean isHeader) {
        if(isHeader){
            mLeftStates = leftStates;
        } else {
            mFooterLeftStates = leftStates;
        }
    }

    /**
     * Replaces the whole map; setupMenuStates calls this with a freshly built map.
     */
    public void setMenuStates(final HashMap<String, SparseArray<PSConfigItemState.ITEM_STATE>> menuStates) {
        mMenuStates = menuStates;
    }

    public void setMiddleStates(SparseArray<PSConfigItemState.ITEM_STATE> middleStates,boolean isHeader) {
        if(isHeader){
            mMiddleStates = middleStates;
        } else {
            mFooterMiddleStates = middleStates;
        }
    }

    public void setRightStates(SparseArray<PSConfigItemState.ITEM_STATE> rightStates, boolean isHeader) {
       if(isHeader){
           mRightStates = rightStates;
       } else {
           mFooterRightStates = rightStates;
       }
    }

    /**
     * Rebuilds the menu map from menuConfig's item map. Each key reuses its existing array if
     * present, so states set earlier survive at indexes setup does not overwrite. Keys no longer
     * in the config are dropped. There is no try block here, so a null menuConfig throws to the
     * caller.
     */
    public Map<String, SparseArray<PSConfigItemState.ITEM_STATE>> setupMenuStates(final IConfigMenu menuConfig) {
        HashMap<String, SparseArray<PSConfigItemState.ITEM_STATE>> menuStates = new HashMap<>();
        Map<String, List<IConfigItem>> itemsMap = menuConfig.getItemMap();
        if (itemsMap != null) {
            for (Map.Entry<String, List<IConfigItem>> entry : itemsMap.entrySet()) {
                String key = entry.getKey();
                List<IConfigItem> listConfigItems = entry.getValue();
                SparseArray<PSConfigItemState.ITEM_STATE> states = mMenuStates.get(key);
                if (states == null) {
                    states = new SparseArray<>();
                }
                // setupStates fills the array in place and returns it, so the stored value is the
                // reused or new array itself.
                menuStates.put(key, setupStates(states, listConfigItems));
            }
        }
        setMenuStates(menuStates);
        return menuStates;
    }

    /**
     * Seeds the single array for the given area and bar from that area's items and returns it.
     * Returns null when the area's item list is null or the area is none of the three.
     */
    public SparseArray<PSConfigItemState.ITEM_STATE> setupNavBarStates(final PSNavigationBarView.NavBar_Area area, final PSConfigNavigationBarItems navigationBarItems, boolean isHeader) {
        SparseArray<PSConfigItemState.ITEM_STATE> states = null;
        try {
            if (area == PSNavigationBarView.NavBar_Area.MIDDLE && navigationBarItems.middle != null) {
                // The stored array is filled in place, so no setter call is needed afterwards.
                states = setupStates(getMiddleStates(isHeader), navigationBarItems.middle);
            } else if (area == PSNavigationBarView.NavBar_Area.RIGHT && navigationBarItems.right != null) {
                states = setupStates(getRightStates(isHeader), navigationBarItems.right);
            } else if (area == PSNavigationBarView.NavBar_Area.LEFT && navigationBarItems.left != null) {
                states = setupStates(getLeftStates(isHeader), navigationBarItems.left);
            }
        } catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
        return states;
    }

    /**
     * Header-only shortcut; footer arrays are seeded by calling the two-argument form with
     * isHeader false.
     */
    public void setupNavBarStates(IConfigNavigationBar navigationBarConfig) {
        try {
            setupNavBarStates(navigationBarConfig,true);
        } catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    public void setupNavBarStates(IConfigNavigationBar navigationBarConfig, boolean isHeader) {
        if (navigationBarConfig != null) {
            try {
                PSConfigNavigationBarItems navigationBarItems = navigationBarConfig.getItems();
                if (navigationBarItems != null) {
                    // Each area is seeded independently, and an area whose item list is null keeps
                    // its array unchanged.
                    setupNavBarStates(PSNavigationBarView.NavBar_Area.MIDDLE, navigationBarItems, isHeader);
                    setupNavBarStates(PSNavigationBarView.NavBar_Area.LEFT, navigationBarItems, isHeader);
                    setupNavBarStates(PSNavigationBarView.NavBar_Area.RIGHT, navigationBarItems, isHeader);
                }
            } catch (Throwable e) {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(e);
                ReaderManager.reportError(ce);
            }
        }
    }

    /**
     * Targets the menu's default key and its item list, both taken from the config manager.
     */
    public List<Integer> updateMenuStates(final Action action, final PSConfigItemState.ITEM_STATE newState) {
        final IConfigMenu menu = ReaderManagerInstance.getInstance().getConfigManager().getMenu();
        return updateMenuStates(action, newState, menu.getDefaultKey(), menu.getItems());
    }

    public List<Integer> updateMenuStates(final Action action, final PSConfigItemState.ITEM_STATE newState, String menuKey, final List<IConfigItem> configItems) {
        final List<IConfigItem> mConfigItems = (configItems == null) ? null : configItems;

        // If no array exists yet for menuKey, updateState gets null and returns null without
        // touching the items, so setupMenuStates must have run for that key first.
        return updateState(mMenuStates.get(menuKey), action, newState, mConfigItems);
    }

    /**
     * Returns the positions updated in each area that has both an item list and a state array.
     * Skipped areas are absent from the map.
     */
    public Map<PSNavigationBarView.NavBar_Area, List<Integer>> updateNavBarStates(Action action, PSConfigItemState.ITEM_STATE newState, PSConfigNavigationBarItems configItems, boolean isHeader) {
        Map<PSNavigationBarView.NavBar_Area, List<Integer>> actionIndexes = new HashMap<PSNavigationBarView.NavBar_Area, List<Integer>>();
        if (configItems != null) {
            try {
                if (configItems.middle != null && getMiddleStates(isHeader) != null) {
                    actionIndexes.put(PSNavigationBarView.NavBar_Area.MIDDLE, updateState(getMiddleStates(isHeader), action, newState, configItems.middle));
                }
                if (configItems.left != null && getLeftStates(isHeader) != null) {
                    actionIndexes.put(PSNavigationBarView.NavBar_Area.LEFT, updateState(getLeftStates(isHeader), action, newState, configItems.left));
                }
                if (configItems.right != null && getRightStates(isHeader) != null) {
                    actionIndexes.put(PSNavigationBarView.NavBar_Area.RIGHT, updateState(getRightStates(isHeader), action, newState, configItems.right));
                }
            } catch (Throwable e) {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(e);
                ReaderManager.reportError(ce);
            }
        }
        return actionIndexes;
    }

    /**
     * Uses the reader nav bar items from the config manager and discards the returned index map.
     */
    public void updateNavBarStates(final Action action, final PSConfigItemState.ITEM_STATE newState, boolean isHeader) {
        try {
            PSConfigNavigationBarItems configItems = ReaderManagerInstance.getInstance().getConfigManager().getReaderNavBarItems();
            updateNavBarStates(action, newState, configItems, isHeader);
        } catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Sets newState at every position whose item matches action, in both the state array and the
     * item itself, so the two stay in step. Example: if items 1 and 3 share a matching default
     * action, positions 1 and 3 get newState and both items get setCurrentState(newState). Returns
     * null when states is null or the translation throws; a null configItems gives an empty list.
     */
    public List<Integer> updateState(final SparseArray<PSConfigItemState.ITEM_STATE> states, final Action action, final PSConfigItemState.ITEM_STATE newState, final List<IConfigItem> configItems) {
        List<Integer> indexes = null;
        if (states != null) {
            try {
                // The lookup compares against user action names, so the system action is
                // translated first.
                Action.ActionName actionName = ReaderManagerInstance.getInstance().getActionManager().translateSystemActionToUserAction(action);
                indexes = getIndexesForActionName(configItems, actionName, action, newState);
                if (indexes != null) {
                    for (Integer index : indexes) {
                        states.put(index, newState);
                        // Indexes come from configItems itself, so each one is within its bounds.
                        configItems.get(index).setCurrentState(newState);
                    }
                }
            } catch (Throwable e) {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(e);
                ReaderManager.reportError(ce);
            }
        }
        return indexes;
    }

    /**
     * Seeds states from each item's current state, skipping items with at most one state or
     * without a current action. Each remaining item writes its current state at every position
     * whose DEFAULT action matches, so items sharing an action share a state and the later item
     * wins. Example: items 0 and 2 match each other, with item 0 current DEFAULT and item 2
     * current S. Pass 0 writes DEFAULT at 0 and 2, then pass 2 writes S at both. Unmatched
     * positions keep earlier entries.
     */
    private SparseArray<PSConfigItemState.ITEM_STATE> setupStates(final SparseArray<PSConfigItemState.ITEM_STATE> states, final List<IConfigItem> configItems) {
        if (configItems != null) {
            try {
                for (final IConfigItem configItem : configItems) {
                    if (configItem.getStates().size() <= 1 || (configItem.getCurrentConfigItemState() == null || configItem.getCurrentConfigItemState().action == null))
                        continue;

                    Action action = new Action(configItem.getCurrentConfigItemState().action);
                    PSConfigItemState.ITEM_STATE state = configItem.getCurrentState();
                    Action.ActionName actionName = ReaderManagerInstance.getInstance().getActionManager().translateSystemActionToUserAction(action);

                    List<Integer> indexes = getIndexesForActionName(configItems, actionName, action, state);
                    // Every scanned item matches at least itself unless its current and default
                    // actions differ, so this guard covers an empty result.
                    if (indexes != null && indexes.size() > 0) {
                        for (Integer index : indexes) {
                            states.put(index, state);
                        }
                    }
                }
            } catch (Throwable e) {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(e);
                ReaderManager.reportError(ce);
            }
        }
        return states;
    }
}
