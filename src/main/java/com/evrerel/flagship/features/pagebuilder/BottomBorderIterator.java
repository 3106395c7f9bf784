/*
 * Yields at most one cell, the item's bottom border, built by the GridCellFactory, and tracks how
 * far down it reaches. Whether a border exists is decided once, in the constructor, from the
 * item's bottom style. init must come before next. After next, hasNext is false and bottom is top
 * plus the cell height. The subclass keeps its own left, top and width fields, while the base
 * getLeft and getTop read the base copies, which init also sets.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.BorderStyle;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.NoSuchElementException;

public class BottomBorderIterator  extends BaseGridIterator {
    private final Item item;
    private final GridCellFactory cellFactory;
    private int left;
    private int top;
    private int width;
    private int bottom;

    private boolean hasBottomBorder;

    public BottomBorderIterator(ScreenSize screenSize, Item item, GridCellFactory cellFactory) {
        super(screenSize);
        this.item = item;
        this.cellFactory = cellFactory;

        BorderStyle borderStyle = item.getBorderBottomStyle();
        // Both a null style and NONE count as no border, so hasNext is false from the start.
        hasBottomBorder = borderStyle != null && borderStyle != BorderStyle.BORDER_BOTTOM_STYLE_NONE;

    }

    @Override
    public int getBottom(){
        return bottom;
    }

    @Override
    public boolean hasNext(){
        return hasBottomBorder;
    }

    @Override
    public void init( int left, int top, int width, String id ){
        super.init(left, top, width, id);
        this.left = left;
        this.top = top;
        this.width = width;
        // Until next runs, bottom equals top, so an item without a border takes up zero height.
        bottom = top;
    }

    @Override
    public void remove() {
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        // This check runs before checkInitialized, so a borderless iterator throws
        // NoSuchElementException even when it has not been initialized.
        if( !hasBottomBorder ){
            throw new NoSuchElementException("Item has no border or the border already has been iterated");
        }

        checkInitialized();

        // Clearing the flag first makes a second call to next throw. Example: top 100 and a cell
        // height of 2 leave bottom at 102.
        hasBottomBorder = false;
        SectionLayoutView.CellInfo cellInfo = cellFactory.createBottomBorder(item, left, top, width, id);
        bottom += cellInfo.getHeight();
        return cellInfo;
    }
}
