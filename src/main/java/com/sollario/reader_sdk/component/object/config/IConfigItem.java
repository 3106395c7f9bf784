/*
 * Contract for one configured bar or menu item: an id, a type string, and states keyed by
 * ITEM_STATE with one marked current. PSNavigationBarView reads the type, asks getState for the
 * edition state's key, and falls back to getCurrentConfigItemState and then to the DEFAULT state.
 */
package com.sollario.reader_sdk.component.object.config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A configured navigation or menu item: its id, type and states.
 */
public interface IConfigItem {
    ArrayList<String> getCachableImages();

    PSConfigItemState getCurrentConfigItemState();

    PSConfigItemState.ITEM_STATE getCurrentState();

    void setCurrentState(PSConfigItemState.ITEM_STATE state);

    PSConfigItemState getState(PSConfigItemState.ITEM_STATE state);

    HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState> getStates();

    void setStates(HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState> states);

    String getGuid();

    void setGuid(String guid);

    String getType();

    void setType(String type);

    void setDefaultState(PSConfigItemState state);
}
