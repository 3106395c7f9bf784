/*
 * Turns a story list into one column of cells, stacking each story below the one before and
 * placing a hairline bottom-border cell between consecutive stories, though not after the last.
 * The constructor wraps each FeatureItem in a StoryListStory and drops every other item type. next
 * alternates between story cells and border cells, asks the GridCellFactory for each one at the
 * current bottom, then moves bottom to that cell's bottom. init must run first to set left, width,
 * id and the starting top.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.BorderStyle;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ItemType;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.StoryList;
import com.evrerel.flagship.features.sections.model.StoryListStory;
import com.evrerel.flagship.features.sections.model.StoryListStoryFeatureItem;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class StoryListIterator extends BaseGridIterator {

    /**
     * One shared item serves every border cell; it only supplies the hairline bottom style.
     */
    private static final Item defaultBorderItem = new DefaultBorderItem();

    private static final String bottomBorderId = "bottomborder";

    private final GridCellFactory cellFactory;

    private final List<Item> items;

    /**
     * Index of the next story. It also appears in border ids, so the border between stories 0 and
     * 1 gets id + "/1/bottomborder".
     */
    private int idx = 0;

    private int bottom;

    /**
     * Set after a story when another story follows, so the next call yields a border: with three
     * stories, next returns story, border, story, border, story.
     */
    private boolean makeBorder;

    public StoryListIterator(ScreenSize screenSize, StoryList sl, GridCellFactory cellFactory) {
        super(screenSize);
        items = new ArrayList<>(sl.getItems().size());
        this.cellFactory = cellFactory;
        for (BaseFeatureItem item : sl.getItems()) {
            // Only FeatureItem entries become cells; a list with none of them yields no cells, and
            // hasNext is false from the start.
            if (item instanceof FeatureItem) {
                StoryListStoryFeatureItem slsfi = new StoryListStoryFeatureItem((FeatureItem) item);
                StoryListStory sls = new StoryListStory();
                sls.setItemType(ItemType.STORY_LIST_STORY.toString());
                sls.setItem(slsfi);
                items.add(sls);
            }
        }
    }


    @Override
    public int getBottom() {
        return bottom;
    }


    @Override
    public boolean hasNext() {
        // A pending border is only ever set while a story remains, so checking idx alone is
        // enough.
        return idx < items.size();
    }


    @Override
    public void init(int left, int top, int columnWidth, String id) {
        super.init(left, top, columnWidth, id);
        bottom = top;
    }


    @Override
    public SectionLayoutView.CellInfo next() {
        checkInitialized();

        if (idx >= items.size()) {
            throw new NoSuchElementException();
        }

        if (makeBorder) {
            makeBorder = false;
            SectionLayoutView.CellInfo ci = cellFactory.createBottomBorder(defaultBorderItem, left,
                    bottom, width, id + "/" + idx + "/" + bottomBorderId);
            bottom = ci.getBottom();
            return ci;
        } else {
            SectionLayoutView.CellInfo ci = cellFactory
                    .createCell(items.get(idx), left, bottom, width, id + "/" + idx);
            idx++;
            bottom = ci.getBottom();
            if (idx < items.size()) {
                makeBorder = true;
            }
            return ci;
        }
    }


    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }


    /**
     * An Item whose only override is the bottom border style.
     */
    private static final class DefaultBorderItem extends Item {

        @Override
        public BorderStyle getBorderBottomStyle() {
            return BorderStyle.BORDER_BOTTOM_STYLE_HAIRLINE;
        }

    }

}
