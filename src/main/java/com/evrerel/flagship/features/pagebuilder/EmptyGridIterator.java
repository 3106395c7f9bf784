/*
 * Lays out nothing. getBottom equals its top, so it takes no height, and next always throws
 * NoSuchElementException.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.NoSuchElementException;

/**
 * Produces nothing.
 */
public class EmptyGridIterator extends BaseGridIterator {

    protected EmptyGridIterator(ScreenSize ss) {
        super(ss);
    }

    @Override
    public int getBottom() {
        // Bottom equals top, so any iterator stacked after this one starts at the same y.
        return getTop(); // height = 0
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public void init(int left, int top, int width, String id) {
        super.init(left, top, width, id);
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        throw new NoSuchElementException("iterator has reached the end of the sequence");
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
