/*
 * Emits exactly one label cell for an item. GridHelper stacks it above the item's own iterator.
 * fromItem returns null for the excluded item types and for items with no label text, so callers
 * must handle null. getBottom equals the top until next() runs, then grows by the label's height.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.HomepageStoryCard;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.LiveBlogPageBuilder;
import com.evrerel.flagship.features.sections.model.LiveImagePageBuilder;
import com.evrerel.flagship.features.sections.model.OlympicsMedalsPageBuilder;
import com.evrerel.flagship.features.sections.model.PopupItem;
import com.evrerel.flagship.features.sections.model.ScoreboardPageBuilder;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.Suppressed;

import java.util.NoSuchElementException;

class LabelIterator extends BaseGridIterator {

    private final GridCellFactory cellFactory;
    private final Item labelContainer;
    /**
     * Cleared on the first next() call, after which next throws.
     */
    private boolean hasNext = true;
    private int bottom = 0;

    private LabelIterator(GridCellFactory cellFactory, Item labelContainer, ScreenSize screenSize) {
        super(screenSize);
        this.cellFactory = cellFactory;
        this.labelContainer = labelContainer;
    }

    /**
     * Each type listed below gets no label iterator even when it carries a label.
     */
    public static LabelIterator fromItem(Item item, GridCellFactory cellFactory,
            ScreenSize screenSize) {
        if (item instanceof HomepageStoryCard) {
            return null;
        }
        if (item instanceof HomepageStory) {
            return null;
        }
        if (item instanceof PopupItem) {
            return null;
        }
        if (item instanceof Suppressed) {
            return null;
        }
        if (item instanceof LiveBlogPageBuilder) {
            return null;
        }
        if (item instanceof ScoreboardPageBuilder) {
            return null;
        }
        if (item instanceof OlympicsMedalsPageBuilder) {
            return null;
        }
        if (item instanceof LiveImagePageBuilder) {
            return null;
        }
        Label label = item.getLabel();
        // A label object without text produces no iterator.
        if (label != null && label.getText() != null) {
            return new LabelIterator(cellFactory, item, screenSize);
        }
        return null;
    }

    @Override
    public int getBottom() {
        return bottom;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public void init(int left, int top, int width, String id) {
        super.init(left, top, width, id);
        // The iterator has zero height until the label cell is created.
        bottom = top;
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        checkInitialized();
        if (!hasNext) throw new NoSuchElementException();
        // The flag is cleared before the cell is built, so a failing createLabel still ends the
        // iteration.
        hasNext = false;
        final SectionLayoutView.CellInfo cellInfo = cellFactory.createLabel(labelContainer, left, top, width, id);
        // The label's own height decides where the item below it starts.
        bottom += cellInfo.getHeight();
        return cellInfo;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
