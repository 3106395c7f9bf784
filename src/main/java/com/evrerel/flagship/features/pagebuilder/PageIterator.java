/*
 * Builds one layout iterator for a whole page from a RegionsContainer and hands out its cells.
 * Each region becomes a grid. Regions in a group are packed into rows by width, and the rows are
 * stacked in order. On phones, top, main, bottom and right rail are stacked one after another. On
 * tablets, main and right rail form one group, so they can share a row. The composed iterator is
 * only initialized on the first hasNext or next call, using this iterator's own left, top, width
 * and id.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Region;
import com.evrerel.flagship.features.sections.model.RegionsContainer;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of {@link GridIterator} which
 * composes {@link GridIterator}s as higher level than {@link ParallelGridIterator} and {@link SequenceGridIterator}
 *
 */
public class PageIterator extends BaseGridIterator {
    /**
     * Used by initRegionIterator to build the cells of every region grid.
     */
    private final GridCellFactory   cellFactory;

    /**
     * Root of the composed iterator tree; getBottom, hasNext and next all delegate to it.
     */
    private final GridIterator      mainIterator;


    /**
     * Constructor of {@link com.evrerel.flagship.features.pagebuilder.PageIterator}
     *
     * @param screenSize screen size verifier
     * @param grid container to iterate on
     * @param cellFactory factory providing {@link SectionLayoutView.CellInfo}
     * @param isPhon is grid phone or tablet
     */
    protected PageIterator(ScreenSize screenSize, RegionsContainer grid, GridCellFactory cellFactory, boolean isPhon) {
        super(screenSize);
        // Must be assigned before the init methods run, because they build region grids that read
        // cellFactory.
        this.cellFactory = cellFactory;

        if (isPhon) {
            mainIterator = initPhonePageIterator(grid);
        } else {
            mainIterator = initTabletPageIterator(grid);
        }

    }

    /**
     * Any region whose group yields null is left out, so the sequence holds only the regions that
     * exist, in top, main, bottom, right rail order.
     */
    private GridIterator initPhonePageIterator(RegionsContainer regionGrid) {
        List<GridIterator> sequenceIterators = new LinkedList<GridIterator>();
        GridIterator topIterator = initRegionGroupIterator(regionGrid.getTopRegion());

        if (topIterator != null) {
            sequenceIterators.add(topIterator);
        }

        GridIterator mainIterator = initRegionGroupIterator(regionGrid.getMainRegion());

        if (mainIterator != null) {
            sequenceIterators.add(mainIterator);
        }

        GridIterator bottonIterator = initRegionGroupIterator(regionGrid.getBottomRegion());

        if (bottonIterator != null) {
            sequenceIterators.add(bottonIterator);
        }

        GridIterator rightIterator = initRegionGroupIterator(regionGrid.getRightRail());

        if (rightIterator != null) {
            sequenceIterators.add(rightIterator);
        }

        return new SequenceGridIterator(screenSize, sequenceIterators);
    }

    /**
     * Construct {@link SequenceGridIterator} for group of {@link Region}s
     *
     * @param regions group of {@link Region} to iterate over
     * @return corresponding top {@link GridIterator} to iterate over regions
     */
    private GridIterator initRegionGroupIterator(Region...regions) {
        // Returns null so callers can skip this group; this happens for a null array, or for a
        // single region that is null.
        if (regions == null) {
            return null;
        }

        // simple case: group of a single region
        if (regions.length == 1) {
            Region region = regions[0];
            if (region == null) {
                return null;
            }

            return initRegionIterator(region);
        }

        // separate all regions by parrallel groups
        List<GridIterator> result = new LinkedList<GridIterator>();
        // Packs regions greedily into rows no wider than MAX_WIDTH_IN_UNITS. For example, widths
        // of a half, a half and a full row give rows [half, half] and [full]: after the first two
        // regions no width is left, so the third starts a new row.
        List<GridIterator> currGroupSeq = new ArrayList<GridIterator>(regions.length);
        // Weights are counted only for non-null regions, since idx advances only past non-null
        // entries.
        float[] currentWeigts = new float[regions.length];

        int currWeight = ModelHelper.MAX_WIDTH_IN_UNITS;
        int idx = 0;
        for (Region region: regions) {
            if (region == null) {
                continue;
            }
            int regionWidth = ModelHelper.getItemWidthInUnits(region, screenSize);
            // Weight is the region's share of the full width, e.g. half the units gives 0.5.
            currentWeigts[idx] = ((float)regionWidth)/ModelHelper.MAX_WIDTH_IN_UNITS;
            idx++;

            // The region does not fit in the width left, so the current row is closed before this
            // region starts a new one.
            if (currWeight < regionWidth) {
                if (currGroupSeq.size() == 1) {
                    result.add(currGroupSeq.get(0));
                } else if (currGroupSeq.size() > 1) {
                    float[] weightsArray = new float[currGroupSeq.size()];
                    System.arraycopy(currentWeigts, idx - currGroupSeq.size(), weightsArray, 0, currGroupSeq.size());
                    // The list is copied because currGroupSeq is cleared and reused for the next
                    // row.
                    result.add(new ParallelGridIterator(screenSize, new LinkedList<GridIterator>(currGroupSeq), weightsArray));
                }
                currGroupSeq.clear();

                currWeight = ModelHelper.MAX_WIDTH_IN_UNITS;
            }

            currGroupSeq.add(initRegionIterator(region));
            currWeight -= regionWidth;
        }

        // Closes the last row. After the loop, idx equals the number of non-null regions, so the
        // row's weights are the last currGroupSeq.size() entries.
        if (currGroupSeq.size() == 1) {
            result.add(currGroupSeq.get(0));
        } else if (currGroupSeq.size() > 1) {
            float[] weightsArray = new float[currGroupSeq.size()];
            System.arraycopy(currentWeigts, idx - currGroupSeq.size(), weightsArray, 0, currGroupSeq.size());
            result.add(new ParallelGridIterator(screenSize, new LinkedList<GridIterator>(currGroupSeq), weightsArray));
        }

        // A single row is returned as is, with no sequence wrapped around it.
        if (result.size() == 1) {
            return result.get(0);
        }

        return new SequenceGridIterator(screenSize, result);
    }

    private GridIterator initRegionIterator(Region region) {
        return GridHelper.makeGrid(ModelHelper.MAX_WIDTH_IN_UNITS, region, screenSize, cellFactory, false);
    }

    private GridIterator initTabletPageIterator(RegionsContainer regionGrid) {
        List<GridIterator> sequenceIterators = new LinkedList<GridIterator>();
        GridIterator topIterator = initRegionGroupIterator(regionGrid.getTopRegion());

        if (topIterator != null) {
            sequenceIterators.add(topIterator);
        }

        // Main and right rail are passed together so the rail can sit beside the main region when
        // their widths fit in one row.
        GridIterator mainIterator = initRegionGroupIterator(regionGrid.getMainRegion(), regionGrid.getRightRail());

        if (mainIterator != null) {
            sequenceIterators.add(mainIterator);
        }

        GridIterator bottonIterator = initRegionGroupIterator(regionGrid.getBottomRegion());

        if (bottonIterator != null) {
            sequenceIterators.add(bottonIterator);
        }
        return new SequenceGridIterator(screenSize, sequenceIterators);
    }

    @Override
    public int getBottom() {
        return mainIterator.getBottom();
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean hasNext() {
        // Initializes the page tree lazily with the geometry this iterator received from its own
        // init.
        if (!mainIterator.isInitialized()) {
            mainIterator.init(left, top, width, id);
        }

        return mainIterator.hasNext();
    }

    /**
     * @inheritDoc
     */
    @Override
    public SectionLayoutView.CellInfo next() {
        // Unlike hasNext, next first requires this iterator itself to be initialized.
        checkInitialized();

        if (!mainIterator.isInitialized()) {
            mainIterator.init(left, top, width, id);
        }
        return mainIterator.next();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove is not supported");
    }
}
