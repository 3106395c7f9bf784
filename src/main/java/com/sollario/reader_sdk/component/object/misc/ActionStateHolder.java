package com.sollario.reader_sdk.component.object.misc;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;

import java.util.ArrayList;

/**
 * Actions and the states their items change to, handed on together.
 */
public class ActionStateHolder {
    public ArrayList<Action> mActions;
    public ArrayList<PSConfigItemState.ITEM_STATE> mStates;
}
