package com.sollario.reader_sdk.component.object.config;

/**
 * How a navigation item looks and acts in one state. Colours of 1 and numbers of -1 mean "not set":
 * the config manager fills them from the item's default state and the reader's defaults
 * (defaultState.json).
 */
public class PSConfigItemState implements Cloneable {

    /**
     * The states an item can be in.
     */
    public enum ITEM_STATE {
        DEFAULT,
        ACTIVE,
        INACTIVE,
        DISABLED
    }

    public int backgroundColor = 1;
    public int textColor = 1;
    public int tintColor = 1;
    public String font;
    public int fontSize = -1;
    public int fontStyle = -1;
    public int priority = -1;
    public int size = -1;
    public int minWidth = -1;
    public int heightPercentage = -1;
    public PSConfigAction action;
    public String url;
    public String label;
    public boolean hidden;
    public boolean enabled = true;
    public boolean overflow;
    public boolean isSquare;
    public int mMarginLeft;
    public int mMarginRight;
    public int mMarginTop;
    public int mMarginBottom;

    @Override
    public PSConfigItemState clone() {
        try {
            return (PSConfigItemState) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
