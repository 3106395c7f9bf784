package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the grid iterator which is used to layout group of {@link com.evrerel.flagship.features.sections.model.Item}s
 * in parallel with vertical borders between the items
 *
 */
public class ParallelBorderedGridIterator extends ParallelGridIterator {
    /**
     * Per border, the y down to which its vertical border cells have already been emitted.
     */
    private final int[]                             border;
    /**
     * Per border, its x position, set in initChildren.
     */
    private final int[]                             borderOffsets;
    private final int                               borderWidth;
    private final Item                              parentItem;
    private final GridCellFactory                   cellFactory;

    /**
     * Border cells emitted since the last release, kept so their top and bottom alignment can be
     * set once iteration ends.
     */
    private List<SectionLayoutView.CellInfo> borders = new ArrayList<SectionLayoutView.CellInfo>();

    private boolean                                 first;
    private boolean                                 last;

    /**
     * Construct a new instance of ParallelBorderedGridIterator
     * @param screenSize size of the screen
     * @param cellFactory factory creating the border cells
     * @param gridIterators iterators of the items
     * @param weights weights of the iterators
     * @param borderWidth width of the border
     * @param parentItem parent item for this
     */
    public ParallelBorderedGridIterator(ScreenSize screenSize, GridCellFactory cellFactory, List<GridIterator> gridIterators, float[] weights, int borderWidth, Item parentItem) {
        super(screenSize, gridIterators, weights);

        this.cellFactory = cellFactory;
        float sum = 0;
        for (float weight: weights) {
            sum += weight;
        }

        // When the weights sum to less than 1, space is left over after the last child, so every
        // child gets a trailing border. Otherwise borders go only between children. An empty list
        // gives no borders.
        border = new int[Math.max(0, sum < 1 ? gridIterators.size() : gridIterators.size() - 1)];
        borderOffsets = new int[border.length];
        this.borderWidth = borderWidth;
        this.parentItem = parentItem;
    }

    /**
     * @return border which needs to be filled
     */
    private SectionLayoutView.CellInfo getNextBorder() {
        // Emits the segment from where border i stopped down to the current content bottom, then
        // advances that border to the bottom.
        int tillY = super.getBottom();
        for (int i = 0; i < border.length; i++) {
            int borderOffset = border[i];
            if (borderOffset < tillY) {
                SectionLayoutView.CellInfo result = cellFactory.createVerticalBorder(parentItem, borderOffsets[i], borderOffset, borderWidth, tillY - borderOffset, id + "/" + i + "/verticalborder");
                border[i] = tillY;

                borders.add(result);

                return result;
            }
        }
        return null;
    }

    /**
     * @return <b>true</b> if has more borders to fill
     */
    private boolean hasNextBorder() {
        int tillY = super.getBottom();
        for (int i = 0; i < border.length; i++) {
            int borderOffset = border[i];
            if (borderOffset < tillY) {
                return true;
            }
        }

        return false;
    }

    private void releaseBorders() {
        for (SectionLayoutView.CellInfo b : borders) {
            // Only segments touching this iterator's top or final bottom take the first or last
            // flag. All others are forced to false.
            b.alignWithParentTop = this.top == b.getTop() ? first : false;
            b.alignWithParentBottom = super.getBottom() == b.getBottom() ? last : false;
        }
        // Clearing makes repeated calls to hasNext after the end a no-op.
        borders.clear();
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getBottom() {
        int bottom = Integer.MAX_VALUE;
        // Borders not yet extended hold the reported bottom back, so a parent does not place cells
        // beside an undrawn border.
        for (int i = 0; i < border.length; i++) {
            if (bottom > border[i]) {
                bottom = border[i];
            }
        }

        return Math.min(super.getBottom(), bottom);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean hasNext() {
        // Iteration continues until every border has caught up with the content bottom.
        boolean result = super.hasNext() || hasNextBorder();
        if (!result) {
            releaseBorders();
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void initChildren(int left, int top, int width) {
        // Overrides the parent layout entirely, so that border widths are reserved.
        for (int i = 0; i < border.length; i++) {
            border[i] = top;
        }

        int horizontalOffset = left;
        // Border widths are taken out before weighting. For example, width 1000, weights 0.5 and
        // 0.5, and borderWidth 10 give one border and 990 to share, so each child gets 495. The
        // border then sits at left + 495 and the second child at left + 505.
        int dvWidth = Math.max(0, width - border.length * borderWidth);
        List<GridIterator> iterators = getIterators();
        float[] w = getWeights();

        int chldIdx = 0;
        int bordIdx = 0;
        for (GridIterator iter: iterators) {
            int iterSliceWidth = Math.round(dvWidth * w[chldIdx]);
            iter.init(horizontalOffset, top, iterSliceWidth, id + "/" + chldIdx);

            horizontalOffset += iterSliceWidth;
            chldIdx++;

            // With weights summing to 1 or more, the last child has no border slot.
            if (bordIdx < borderOffsets.length) {
                borderOffsets[bordIdx] = horizontalOffset;
                bordIdx++;
            }

            horizontalOffset += borderWidth;
        }


    }
    /**
     * Getter for the is first member
     * 
     * @return the first
     */

    public boolean isFirst() {
        return first;
    }


    /**
     * Getter for the is last member
     * 
     * @return the last
     */

    public boolean isLast() {
        return last;
    }

    /**
     * @inheritDoc
     */
    @Override
    public SectionLayoutView.CellInfo next() {
        // Borders take priority, so a segment is emitted as soon as the content bottom passes it.
        SectionLayoutView.CellInfo result = getNextBorder();
        if (result == null) {
            result = super.next();
        }

        return result;
    }

    
    /**
     * Setter for the is first member
     * @param arg the isFirst to set
     */
    
    public void setFirst(boolean arg) {
        this.first = arg;
    }

    
    /**
     * Setter for the is last member
     * @param arg the last to set
     */
    
    public void setLast(boolean arg) {
        this.last = arg;
    }
}
