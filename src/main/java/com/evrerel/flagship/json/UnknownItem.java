/*
 * Catch-all item that keeps an unrecognized JSON item's entries as map keys and values. It always
 * reports the type "unsupported", no padding, and never a header.
 */
package com.evrerel.flagship.json;

import java.util.HashMap;

/**
 * Item for JSON items that have no concrete Item implementation.
 */
public class UnknownItem extends HashMap<String, Object> implements Item {

    private final static String TYPE = "unsupported";

    /**
     * Null, because no padding entry is read from the map.
     */
    @Override
    public Integer getBottomPadding() {
        return null;
    }

    @Override
    public Integer getTopPadding() {
        return null;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public boolean isHeader() {
        return false;
    }
}
