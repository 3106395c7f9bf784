/*
 * Chains several grid iterators into one sequence, stacking each below the content produced so
 * far. Children are initialized lazily, when hasNext or next reaches them, with this iterator's
 * left and width, a top equal to the current bottom, and an id made of this id, "/" and their
 * index. Exhausted or empty children are skipped. bottom only grows, tracking the lowest bottom
 * reported by any child that has yielded a cell. init must run before next.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

class SequenceGridIterator extends BaseGridIterator {

    /**
     * A copy without nulls, whose order sets the stacking order.
     */
    private final List<GridIterator> sequence;

    private int currIdx;

    private int bottom;


    /**
     * Null entries of the sequence are skipped; each iterator is initialized when it is reached.
     */
    public SequenceGridIterator(ScreenSize screenSize, List<GridIterator> sequence) {
        super(screenSize);
        this.sequence = new ArrayList<>(sequence.size());
        for (GridIterator s : sequence) {
            if (s == null) {
                continue;
            }
            this.sequence.add(s);
        }
        currIdx = 0;
    }


    /**
     * Moves past children that have nothing left, initializing each one as it is reached, and
     * returns sequence.size() once all are spent. An empty child leaves bottom unchanged, so the
     * next child starts at the same y.
     */
    private int moveIndex(int currIdx) {
        while (currIdx < sequence.size()) {
            GridIterator stream = sequence.get(currIdx);
            if (!stream.isInitialized()) {
                stream.init(left, bottom, width, id + "/" + currIdx);
            }
            if (!stream.hasNext()) {
                currIdx++;
            } else {
                return currIdx;
            }
        }
        return currIdx;
    }


    @Override
    public int getBottom() {
        return bottom;
    }


    @Override
    public boolean hasNext() {
        currIdx = moveIndex(currIdx);
        return currIdx < sequence.size();
    }


    @Override
    public void init(int left, int top, int columnWidth, String id) {
        super.init(left, top, columnWidth, id);
        bottom = top;
    }


    @Override
    public SectionLayoutView.CellInfo next() {
        checkInitialized();
        currIdx = moveIndex(currIdx);
        if (currIdx >= sequence.size()) {
            throw new NoSuchElementException("iterator has reached the end of the sequence");
        }
        GridIterator stream = sequence.get(currIdx);
        if (!stream.isInitialized()) {
            stream.init(left, bottom, width, id + "/" + currIdx);
        }
        SectionLayoutView.CellInfo next = stream.next();
        // bottom never shrinks: if child 0 ends at 600, the next child is initialized with top
        // 600.
        if (bottom < stream.getBottom()) {
            bottom = stream.getBottom();
        }
        return next;
    }


    @Override
    public void remove() {
        throw new UnsupportedOperationException("deletion is not supported");
    }

}
