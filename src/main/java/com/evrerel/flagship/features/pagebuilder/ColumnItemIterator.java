/*
 * Lays out a column's Feature items left to right in rows of ModelHelper.MAX_WIDTH_IN_UNITS units.
 * An item that does not fit in the current row starts a new one. A StoryList item, or a nested
 * Column, gets a child iterator placed in the item's segment, and that child is drained before the
 * next item is read. Bottom-border iterators for plain feature cells are queued per row and
 * drained once the row is full. Each row starts at the lowest bottom of the previous row. init
 * must run before next, because it computes the unit grid and opens the first row.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Column;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.PopupItem;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.StoryList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Iterates over unpacked and flattened tree of items inside #Column.
 * Takes up to {@link ModelHelper#MAX_WIDTH_IN_UNITS} units and passes to iterators of every width
 * segments.
 */
public class ColumnItemIterator extends BaseGridIterator {

    private final GridCellFactory cellFactory;

    /**
     * Child currently being drained: a StoryList, a nested column or a queued border iterator.
     * While it is set, next() and hasNext() defer to it.
     */
    private GridIterator currentColumnIterator;

    private final Iterator<Item> iterator;

    /**
     * Units already used in the current row. Ranges from 0 to MAX_WIDTH_IN_UNITS.
     */
    private int rowLeftIdx = 0;

    /**
     * Row number used in cell ids. newRow in init makes the first row 1.
     */
    private int rowCount = 0;

    /**
     * Pixel x offsets of each unit boundary for the width given to init. Index k is the left edge
     * of unit k.
     */
    private int[] gridBorders;

    /**
     * Top y of the current row.
     */
    private int bottom;

    /**
     * Lowest cell bottom seen so far in the current row. It becomes the next row's top.
     */
    private int rowBottom;

    private boolean ignoreLastBorder = false;

    /**
     * Border iterators for feature cells in the current row, each positioned under its cell.
     */
    private LinkedList<GridIterator> borderBottomIteratorList = new LinkedList<>();

    private Iterator<GridIterator> borderBottomIteratorListIterator;

    public ColumnItemIterator(ScreenSize ss, GridCellFactory cellFactory, Column column) {
        super(ss);
        this.cellFactory = cellFactory;
        List<Item> columnItems = column.getItems();

        List<Item> flattenItems = new ArrayList<>(columnItems.size());
        for (Item i : columnItems) {
            // Only Feature items that are not PopupItems and have a positive width on this screen
            // size are kept. Everything else is silently dropped.
            if (!(i instanceof Feature) || (i instanceof PopupItem)
                    || getItemWidthInUnits(i) <= 0) {
                continue;
            }
            flattenItems.add(i);
        }

        iterator = flattenItems.iterator();
    }

    /**
     * Pixel width of segLength units starting at unit from. For example, from 2 and segLength 3
     * gives gridBorders[5] - gridBorders[2].
     */
    private int getSegmentWidth(int from, int segLength) {
        return gridBorders[from + segLength] - gridBorders[from];
    }

    /**
     * Moves the top to the tallest bottom of the row just closed and discards any border iterators
     * not yet drained.
     */
    private void newRow() {
        rowLeftIdx = 0;
        rowCount++;
        bottom = rowBottom;
        borderBottomIteratorList.clear();
        borderBottomIteratorListIterator = null;
    }

    @Override
    public int getBottom() {
        checkInitialized();
        return bottom;
    }

    protected int getItemWidthInUnits(Item i) {
        return ModelHelper.getItemWidthInUnits(i, screenSize);
    }

    @Override
    public boolean hasNext() {
        // Once a child finishes, next() clears it, so the remaining items decide again.
        return currentColumnIterator != null ? currentColumnIterator.hasNext() : iterator
                .hasNext();
    }

    @Override
    public void init(int left, int top, int width, String id) {
        super.init(left, top, width, id);
        // Setting rowBottom to top first makes newRow place the first row at top.
        this.rowBottom = top;
        gridBorders = ModelHelper.getGridBorders(width, ModelHelper.MAX_WIDTH_IN_UNITS);
        newRow();
    }

    boolean isIgnoreLastBorder() {
        return ignoreLastBorder;
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        checkInitialized();
        SectionLayoutView.CellInfo result = null;
        if (currentColumnIterator == null) { // needs to create new one
            Item next = iterator.next();
            int width = getItemWidthInUnits(next);
            // An item needing more units than the row has left wraps to a new row, and its segment
            // starts at unit 0.
            if (width > (ModelHelper.MAX_WIDTH_IN_UNITS - rowLeftIdx)) {
                newRow();
            }

            if (next instanceof StoryList) { // prerender composite column
                currentColumnIterator = new StoryListIterator(screenSize, (StoryList) next,
                        cellFactory);
                // The child is placed at the segment's x offset and the row's top, with a width of
                // the item's units. Its id encodes the unit offset and row number.
                currentColumnIterator.init(left + gridBorders[rowLeftIdx], bottom,
                        getSegmentWidth(rowLeftIdx, width), id + "/" + rowLeftIdx + "/" + rowCount);
                // The child's first cell is returned right away, so each next() call yields
                // exactly one cell.
                result = currentColumnIterator.next();
                if (!currentColumnIterator.hasNext()) {
                    currentColumnIterator = null;
                }
            } else if (next instanceof Feature) {
                result = cellFactory.createCell(next, left + gridBorders[rowLeftIdx], bottom,
                        getSegmentWidth(rowLeftIdx, width), id + "/" + rowLeftIdx + "/" + rowCount);
                // The border is skipped only for the last item when ignoreLastBorder is set.
                if (iterator.hasNext() || !ignoreLastBorder) {
                    GridIterator borderBottomIterator = new BottomBorderIterator(screenSize, next,
                            cellFactory);
                    // A border iterator is queued only when it has something to draw. It is laid
                    // out directly under the cell just created.
                    if (borderBottomIterator.hasNext()) {
                        borderBottomIterator.init(result.getLeft(), result.getBottom(),
                                result.getWidth(), id + "/" + rowLeftIdx + "/" + rowCount);
                        borderBottomIteratorList.add(borderBottomIterator);
                    }
                }
            } else if (next instanceof Column) {
                ColumnItemIterator itemIterator = new ColumnItemIterator(screenSize, cellFactory,
                        (Column) next);
                // A nested column inherits the suppression only when it is the last item here.
                itemIterator.setIgnoreLastBorder((!iterator.hasNext()) && ignoreLastBorder);
                currentColumnIterator = itemIterator;
                currentColumnIterator.init(left + gridBorders[rowLeftIdx], bottom,
                        getSegmentWidth(rowLeftIdx, width), id + "/" + rowLeftIdx + "/" + rowCount);
                result = currentColumnIterator.next();
                if (!currentColumnIterator.hasNext()) {
                    currentColumnIterator = null;
                }
            }

            // Advances the row cursor even when a child is still pending, so the next item lands
            // to the right of it.
            rowLeftIdx += width;
        } else {
            result = currentColumnIterator.next();
            if (!currentColumnIterator.hasNext()) {
                currentColumnIterator = null;
            }
        }

        // Tracks the tallest cell in the row, including cells that come from children.
        if (result != null && result.getBottom() > rowBottom) {
            rowBottom = result.getBottom();
        }

        // Borders are drained only once the row is exactly full, or always for the single-item
        // subclass. Each queued border becomes the active child in turn, and only when no other
        // child is active.
        if (rowLeftIdx == ModelHelper.MAX_WIDTH_IN_UNITS && !borderBottomIteratorList.isEmpty()
                || this instanceof ColumnSingleItemIterator) {
            if (borderBottomIteratorListIterator == null) {
                borderBottomIteratorListIterator = borderBottomIteratorList.iterator();
            }
            if (currentColumnIterator == null && borderBottomIteratorListIterator.hasNext()) {
                currentColumnIterator = borderBottomIteratorListIterator.next();
            }
        }

        // The row closes when nothing is pending and either the row is full or no items remain.
        if ((currentColumnIterator == null) && ((rowLeftIdx == ModelHelper.MAX_WIDTH_IN_UNITS)
                || (!iterator.hasNext()))) {
            newRow();
        }

        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove is not supported");
    }

    void setIgnoreLastBorder(boolean ignoreLastBorder) {
        this.ignoreLastBorder = ignoreLastBorder;
    }

    protected boolean shouldExtractLabel() {
        return true;
    }

}
