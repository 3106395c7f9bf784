/*
 * Pairs a side object with a piece of text so the two can be laid out together, with a view type
 * and a float position. The side object and text are fixed at construction; only the view type can
 * change afterwards.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class FlowableItem extends ArticleModelItem {

    /**
     * Typed as Object, so it can hold any kind of item and callers must check its type before use.
     */
    private final Object sideItem;
    private final CharSequence textItem;
    private int viewType;
    private int floatPosition;

    public FlowableItem(Object sideItem, CharSequence textItem, int viewType, int floatPosition) {
        this.sideItem = sideItem;
        this.textItem = textItem;
        this.viewType = viewType;
        this.floatPosition =floatPosition;
    }

    public int getFloatPosition() {
        return floatPosition;
    }

    public Object getSideItem() {
        return sideItem;
    }

    public CharSequence getTextItem() {
        return textItem;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * The only mutator, so a caller can reassign how an item is shown without rebuilding it.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * floatPosition is left out, so two items that differ only in float position print the same.
     */
    @Override
    public String toString() {
        return "FlowableItem{" +
                "sideItem=" + sideItem +
                ", textItem=" + textItem +
                ", viewType=" + viewType +
                '}';
    }
}
