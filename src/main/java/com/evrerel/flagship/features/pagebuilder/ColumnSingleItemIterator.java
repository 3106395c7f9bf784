package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Column;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.Collections;

/**
 * Lays out one item as a column of its own: the item takes the column's whole width, and its bottom border
 * follows it.
 */
public class ColumnSingleItemIterator extends ColumnItemIterator {

    public ColumnSingleItemIterator(ScreenSize ss, GridCellFactory cellFactory, Item item) {
        super(ss, cellFactory, columnOf(item));
    }

    private static Column columnOf(Item item) {
        Column column = new Column();
        column.setItems(Collections.singletonList(item));
        column.setWidths(item.getWidths());
        return column;
    }

    @Override
    protected int getItemWidthInUnits(Item i) {
        // the item fills the column it was given (a zero width still hides it)
        return ModelHelper.getItemWidthInUnits(i, screenSize) <= 0 ? 0 : ModelHelper.MAX_WIDTH_IN_UNITS;
    }
}
