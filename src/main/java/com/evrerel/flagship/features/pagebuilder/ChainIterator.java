/*
 * Lays out a Chain as a single grid iterator. The chain's items become a full-width grid built by
 * GridHelper.makeGrid. When the chain has a visible bottom border, a BottomBorderIterator follows
 * that grid inside a SequenceGridIterator. Iteration and getBottom are delegated to this inner
 * iterator. setIgnoreLastBorder rebuilds the inner iterator without initializing it, so it has to
 * be called before init.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.BorderStyle;
import com.evrerel.flagship.features.sections.model.Chain;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.ArrayList;
import java.util.List;

public class ChainIterator extends BaseGridIterator {
    private final Chain chain;

    private final GridCellFactory cellFactory;

    /**
     * Delegate that produces every cell. It is replaced whenever ignoreLastBorder changes.
     */
    private GridIterator chainIterator;

    private boolean ignoreLastBorder = false;

    protected ChainIterator(ScreenSize size, GridCellFactory cellFactory, Chain chain) {
        super(size);
        this.cellFactory = cellFactory;
        this.chain = chain;
        createMainIterator(size, cellFactory, chain);
    }

    private void createMainIterator(ScreenSize size, GridCellFactory cellFactory, Chain chain) {
        List<GridIterator> chainIterators = new ArrayList<GridIterator>(3);
        // A null style and BORDER_BOTTOM_STYLE_NONE both mean the chain draws no border of its
        // own.
        boolean hasBorderBottom = chain.getBorderBottomStyle() != null
                && chain.getBorderBottomStyle() != BorderStyle.BORDER_BOTTOM_STYLE_NONE;
        // The inner grid drops its last item's border when the chain draws its own bottom border
        // or the caller suppressed it, so two borders never stack under the chain.
        chainIterators.add(GridHelper.makeGrid(ModelHelper.MAX_WIDTH_IN_UNITS, chain, size, cellFactory,
                hasBorderBottom || ignoreLastBorder));
        // The chain's own border is appended only when it has one and the caller did not ask to
        // skip it.
        if (hasBorderBottom && !ignoreLastBorder) {
            chainIterators.add(new BottomBorderIterator(size, chain, cellFactory));
        }

        // A lone grid is used directly rather than wrapped in a one-element sequence.
        chainIterator = chainIterators.size() == 1 ? chainIterators.get(0)
                : new SequenceGridIterator(size, chainIterators);
    }

    @Override
    public int getBottom() {
        return chainIterator.getBottom();
    }

    @Override
    public boolean hasNext() {
        return chainIterator.hasNext();
    }

    @Override
    public void init(int left, int top, int width, String id) {
        super.init(left, top, width, id);
        chainIterator.init(left, top, width, this.id);
    }

    public boolean isIgnoreLastBorder() {
        return ignoreLastBorder;
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        return chainIterator.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    public void setIgnoreLastBorder(boolean ignoreLastBorder) {
        // The tree is rebuilt only on an actual change.
        if (ignoreLastBorder != this.ignoreLastBorder) {
            this.ignoreLastBorder = ignoreLastBorder;
            createMainIterator(screenSize, cellFactory, chain);
        }
    }

}
