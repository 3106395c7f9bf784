package com.evrerel.flagship.features.pagebuilder;

import java.util.Iterator;

/**
 * Walks a part of the page and gives its cells, each placed at a rectangle of the grid. It is placed once, by
 * {@link #init}, before the first cell.
 */
public interface GridIterator extends Iterator<SectionLayoutView.CellInfo> {

    void init(int left, int top, int width, String id);

    boolean isInitialized();

    int getLeft();

    int getTop();

    /** The bottom of the cells given so far. */
    int getBottom();
}
