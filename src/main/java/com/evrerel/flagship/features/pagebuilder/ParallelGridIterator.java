package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Class {@link ParallelGridIterator} is used to layout grid/line of {@link com.evrerel.flagship.features.sections.model.Item}s vertically.
 * Composes {@link GridIterator}s on the same level by vertical direction.
 *
 */
class ParallelGridIterator extends BaseGridIterator {
    private final List<GridIterator>    iterators;
    private final float[]               weights;
    private int currIdx;

    /**
     * Construct {@link com.evrerel.flagship.features.pagebuilder.ParallelGridIterator}.
     *
     * @param screenSize screen dimesions verfier
     * @param iterators parallel iterators which will be place on grid padrallel by horizontal
     * @param weights weight of the each of those {@link GridIterator}s
     */
    public ParallelGridIterator(ScreenSize screenSize, List<GridIterator> iterators, float[] weights) {
        super(screenSize);

        // Weights are matched to iterators by position. Extra weights are ignored and not checked.
        if (weights.length < iterators.size()) {
            throw new IllegalArgumentException("weight must be specified for all iterators");
        }

        for (int i = 0, n = iterators.size(); i < n; i++) {
            if (weights[i] < 0) {
                throw new IllegalArgumentException("weight[" + i + "] is les then 0 (" + weights[i] + ")");
            }
        }

        this.iterators = new ArrayList<GridIterator>(iterators.size());
        float[] keptWeights = new float[iterators.size()];
        for (int i = 0, n = iterators.size(); i < n; i++) {
            GridIterator it = iterators.get(i);
            // Null iterators are dropped, so the list size can be smaller than the argument's.
            if (it == null) {
                continue;
            }
            keptWeights[this.iterators.size()] = weights[i];
            this.iterators.add(it);
        }
        this.weights = keptWeights;

        this.currIdx = 0;
    }


    /**
     * Finds the index of the initialized iterator with remaining items and the minimal bottom.
     *
     * @param index index returned when no such iterator exists
     */
    private int moveIndex(int index) {
        if (iterators.isEmpty()) {
            return index;
        }

        // find an iterator with minimal y
        int minY = Integer.MAX_VALUE;
        // Picks the initialized child with cells left and the smallest bottom, so columns grow
        // evenly top-down. On ties the lowest index wins.
        for (int itemIndex = 0, n = iterators.size(); itemIndex < n; itemIndex++) {
            GridIterator it = iterators.get(itemIndex);
            if (it.hasNext() && it.isInitialized() && it.getBottom() < minY) {
                minY = it.getBottom();
                index = itemIndex;
            }
        }

        // If no child qualifies, the previous index is returned. hasNext then reports false
        // because that child is exhausted.
        return index;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getBottom() {
        int result = Integer.MIN_VALUE;
        int minActive = Integer.MAX_VALUE;
        boolean hasActive = false;
        for (GridIterator it: iterators) {
            // While any child is active, the bottom is the highest point where the next cell may
            // land. Once all are done, it is the tallest child. An empty list gives
            // Integer.MIN_VALUE.
            if (it.hasNext()) {
                hasActive = true;
                minActive = Math.min(minActive, it.getBottom());
            } else {
                result = Math.max(result, it.getBottom());
            }
        }

        if (!hasActive) {
            return result;
        }

        return minActive;
    }

    
    /**
     * Getter for the iterators member
     * 
     * @return the iterators
     */
    
    protected List<GridIterator> getIterators() {
    
        return iterators;
    }

    
    /**
     * Getter for the weights member
     * 
     * @return the weights
     */
    
    protected float[] getWeights() {
    
        return weights;
    }


    /**
     * @inheritDoc
     */
    @Override
    public boolean hasNext() {
        currIdx = moveIndex(currIdx);
        return currIdx >= 0 && currIdx < iterators.size()
                && iterators.get(currIdx).hasNext();
    }


    /**
     * @inheritDoc
     */
    @Override
    public void init(int left, int top, int width, String id) {
        // Base bounds and id are set first because initChildren builds child ids from id.
        super.init(left, top, width, id);

        initChildren(left, top, width);
    }

    /**
     * Initializes the child iterators side by side, each with its weighted share of the width.
     *
     * @param left left edge
     * @param top top edge
     * @param width total width
     */
    protected void initChildren(int left, int top, int width) {
        int horizontalOffset = left;
        for (int i = 0, n = iterators.size(); i < n; ++i) {
            GridIterator it = iterators.get(i);
            // Each width is rounded separately, so the sum may be off by a few pixels. For
            // example, width 100 with three weights of 0.333 gives 33 each, totaling 99.
            int iterWidth = Math.round(width * weights[i]);
            it.init(horizontalOffset, top, iterWidth, id + "/" + i);

            horizontalOffset += iterWidth;
        }
    }


    /**
     * @inheritDoc
     */
    @Override
    public SectionLayoutView.CellInfo next() {
        checkInitialized();

        currIdx = moveIndex(currIdx);
        if (currIdx < 0 || currIdx >= iterators.size()) {
            // Thrown when no child has cells left, including when the list is empty.
            throw new NoSuchElementException("");
        }

        return iterators.get(currIdx).next();
    }


    /**
     * @inheritDoc
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("deletion is not supported");
    }
}
