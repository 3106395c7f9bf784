/*
 * Adds the Item fields shared by video items, header flag and padding, on top of VideoContent, and
 * leaves getType to subclasses.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

abstract class VideoContentBaseItem extends VideoContent implements Item{

    @SerializedName("isHeader")
    private boolean header = false;

    /**
     * Index 0 is the top padding and index 1 the bottom. The default array holds two nulls, and a
     * null or shorter array makes both getters return null. For example, [8, 16] gives top 8 and
     * bottom 16.
     */
    @SerializedName("padding")
    private Integer[] padding = new Integer[2];

    @Override
    public Integer getBottomPadding() {
        return padding != null && padding.length >= 2 ? padding[1] : null;
    }

    @Override
    public Integer getTopPadding() {
        return padding != null && padding.length >= 2 ? padding[0] : null;
    }

    @Override
    public abstract String getType();

    @Override
    public boolean isHeader() {
        return header;
    }
}
