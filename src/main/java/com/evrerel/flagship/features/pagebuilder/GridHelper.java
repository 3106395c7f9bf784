/*
 * Builds the iterator tree for a container. Each Feature, Chain or Column item becomes an
 * iterator, with a LabelIterator stacked above it when the item has a label. Items are packed into
 * rows of widthInUnits units. A row is emitted when the next item does not fit, and again at the
 * end. Each row becomes a ParallelGridIterator, or the bordered variant when the container asks
 * for a vertical rule, with weights equal to each item's share of MAX_WIDTH_IN_UNITS. Rows are
 * stacked in a SequenceGridIterator, and the first and last bordered rows are marked.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Chain;
import com.evrerel.flagship.features.sections.model.Column;
import com.evrerel.flagship.features.sections.model.Container;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class GridHelper {

    /**
     * Column and Chain get their own iterators. Every other item is laid out as a single-item
     * column.
     */
    private static GridIterator createItemIterator(Item item, GridCellFactory cellFactory,
            ScreenSize ss) {
        if (item instanceof Column) {
            return new ColumnItemIterator(ss, cellFactory, (Column) item);
        } else if (item instanceof Chain) {
            return new ChainIterator(ss, cellFactory, (Chain) item);
        }
        return new ColumnSingleItemIterator(ss, cellFactory, item);
    }

    private static ParallelGridIterator createParallelGridIterator(ScreenSize ss,
            GridCellFactory cellFactory, List<GridIterator> list, float[] columnWidthRel,
            Item container) {
        if (container.getIncludeVerticalRule()) {
            // The row list is copied because the caller clears and reuses currentRow after this
            // call.
            return new ParallelBorderedGridIterator(ss, cellFactory, new LinkedList<GridIterator>(list),
                    columnWidthRel, cellFactory.getVerticalBorderWidth(), container);
        } else {
            return new ParallelGridIterator(ss, new LinkedList<GridIterator>(list), columnWidthRel);
        }
    }

    private static boolean isProperItem(Item item) {
        return item instanceof Feature || item instanceof Chain
                || item instanceof Column;
    }

    /**
     * Creates tree of iterators starting from widthInUnits in units.
     * @param widthInUnits
     *            available width in units
     * @param container
     *            source
     * @param ss
     *            #ScreenSize
     * @param cellFactory
     *            strategy to get drawable cell
     * @param ignoreLastBorder
     *            whether to not draw last item's bottom border
     * @return root grid
     */
    static GridIterator makeGrid(int widthInUnits, Container container, ScreenSize ss,
            GridCellFactory cellFactory, boolean ignoreLastBorder) {
        final List<Item> items = container.getItems();
        if (items.isEmpty()) {
            return new EmptyGridIterator(ss);
        }

        final List<GridIterator> iterators = new LinkedList<>();
        final List<GridIterator> currentRow = new LinkedList<>();
        // One weight slot per placed item. currentIdx counts placed items and skips improper ones.
        float[] currentColumnWidthRel = new float[items.size()];
        int idx = 0;
        int currentIdx = 0;
        int remainingUnits = widthInUnits;
        // Counts every item, including skipped ones. So idx == itemsMatter holds only for the last
        // listed item, and if that item is not proper, no item is flagged.
        int itemsMatter = items.size();
        for (Item item : items) {
            ++idx;
            if (!isProperItem(item)) {
                continue;
            }

            int width = ModelHelper.getItemWidthInUnits(item, ss);

            // Flush example with widthInUnits 6 and widths 4, 2, 3. After 4 and 2, remainingUnits
            // is 0. Item 3 does not fit, so the first two become a parallel row weighted 4/M and
            // 2/M, where M is MAX_WIDTH_IN_UNITS.
            if (width > remainingUnits) {
                final int currentRowItems = currentRow.size();
                // A single item that exactly fills the row is added without a parallel wrapper.
                if (currentRowItems == 1 && remainingUnits == 0) {
                    iterators.add(currentRow.get(0));
                } else {
                    final float[] weight = new float[currentRowItems];
                    // The current row's weights are the last currentRowItems slots filled.
                    System.arraycopy(currentColumnWidthRel, currentIdx - currentRowItems, weight, 0,
                            currentRowItems);
                    final ParallelGridIterator parallelGridIterator = createParallelGridIterator(ss,
                            cellFactory, currentRow, weight, container);
                    iterators.add(parallelGridIterator);
                }
                currentRow.clear();
                remainingUnits = widthInUnits;
            }

            remainingUnits -= width;

            final LabelIterator labelIterator = LabelIterator.fromItem(item, cellFactory, ss);
            final GridIterator itemIterator = createItemIterator(item, cellFactory, ss);
            // The container's last item loses its bottom border when it is laid out as a single
            // item.
            if (idx == itemsMatter && itemIterator instanceof ColumnSingleItemIterator) {
                ((ColumnSingleItemIterator) itemIterator).setIgnoreLastBorder(true);
            }
            if (labelIterator != null) {
                // The label is stacked above the item within the same column slot.
                currentRow.add(new SequenceGridIterator(ss, Arrays.asList(labelIterator, itemIterator)));
            } else {
                currentRow.add(itemIterator);
            }

            // The weight is relative to MAX_WIDTH_IN_UNITS, not to widthInUnits.
            currentColumnWidthRel[currentIdx++] = (float) width / ModelHelper.MAX_WIDTH_IN_UNITS;
        }

        // Only the final row is affected. An item wrapped with its label is a
        // SequenceGridIterator, so it is not flagged here.
        if (ignoreLastBorder) {
            for (GridIterator currentRowItem : currentRow) {
                if (currentRowItem instanceof ColumnItemIterator) {
                    ((ColumnItemIterator) currentRowItem).setIgnoreLastBorder(true);
                } else if (currentRowItem instanceof ChainIterator) {
                    ((ChainIterator) currentRowItem).setIgnoreLastBorder(true);
                }
            }
        }

        // The final row follows the same rule as a mid-list flush.
        if (currentRow.size() == 1 && remainingUnits == 0) {
            iterators.add(currentRow.get(0));
        } else if (currentRow.size() > 0) {
            int currentRowItems = currentRow.size();
            float[] weight = new float[currentRowItems];
            System.arraycopy(currentColumnWidthRel, currentIdx - currentRowItems, weight, 0,
                    currentRowItems);

            final ParallelGridIterator parallelGridIterator = createParallelGridIterator(ss,
                    cellFactory, currentRow, weight, container);
            iterators.add(parallelGridIterator);
        }

        // A single row is returned directly. When it is bordered, it is both the first and the
        // last row.
        if (iterators.size() == 1) {
            final GridIterator gridIterator = iterators.get(0);
            if (gridIterator instanceof ParallelBorderedGridIterator) {
                ParallelBorderedGridIterator parallelBorderedGridIterator = (ParallelBorderedGridIterator) gridIterator;
                parallelBorderedGridIterator.setFirst(true);
                parallelBorderedGridIterator.setLast(true);
            }
            return iterators.get(0);
        } else if (!iterators.isEmpty()) {
            GridIterator grid = iterators.get(0);
            if (grid instanceof ParallelBorderedGridIterator) {
                ((ParallelBorderedGridIterator) grid).setFirst(true);
            }
            grid = iterators.get(iterators.size() - 1);
            if (grid instanceof ParallelBorderedGridIterator) {
                ((ParallelBorderedGridIterator) grid).setLast(true);
            }
        }

        // When every item was skipped, this is an empty sequence.
        return new SequenceGridIterator(ss, iterators);
    }
}
