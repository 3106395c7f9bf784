/*
 * Lays out RecyclerView children at absolute positions that the adapter has already computed as
 * CellInfo rectangles, so tiles can form a free 2D grid that scrolls only vertically. One field,
 * offset, maps content coordinates to the screen: screen y is cell top plus offset. Each scroll
 * changes offset, and each fill then detaches every view, clamps offset to the content and re-adds
 * only the cells whose rectangles touch the visible window. Before each fill, getViewInfo picks
 * the starting point: a position from scrollToPosition comes first, then a SavedState, and
 * otherwise the current offset stands. SavedState records an anchor cell id and its screen top, so
 * a later layout can put that same cell back where it was.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.pagebuilder.holders.StyleHolder;
import com.evrerel.flagship.features.sections.model.Item;

import java.util.List;

/**
 * A RecyclerView LayoutManager used to show a 2D grid of tiles.
 */
public class SectionLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Used to look up child view holders and, in scrollToPosition, to read the adapter as it is at
     * the moment of the call.
     */
    private final RecyclerView recyclerView;
    /**
     * Read from the RecyclerView in the constructor, so the adapter must already be set when this
     * manager is built; its getAllItems list supplies every cell rectangle in content coordinates.
     */
    private final SectionLayoutView.Adapter adapter;
    /**
     * Snapshot to restore on the next layout; getViewInfo applies it once and then clears it.
     */
    private SavedState savedState = null;

    /**
     * Working anchor for a layout pass: pos is the adapter position, top is the anchor's screen
     * top including its margin, and idCell is a cell id whose saved top fill restores once before
     * clearing it.
     */
    private static class ViewInfo {
        int pos = 0;
        int top = 0;
        String idCell;

        @Override
        public String toString() {
            return "ViewInfo (pos: " + pos + ", top: " + top + ", " + idCell + ")";
        }
    }

    /**
     * Created lazily by getViewInfo and reused on every later pass.
     */
    private ViewInfo viewInfo = null;
    /**
     * Vertical translation from content to screen coordinates: a cell with top 1200 and offset
     * -1000 is drawn at y 200.
     */
    private int offset;
    /**
     * Position and cell requested by scrollToPosition. The pending scroll applies only while
     * mPendingCellInfo is non-null, and getViewInfo resets both fields once it applies them.
     */
    private int mPendingPosition;
    private SectionLayoutView.CellInfo mPendingCellInfo;
    /**
     * Extra pixels allowed below the lowest cell when bounding the scroll, used in both
     * correctOffset and checkAvailableVerticalScroll.
     */
    private int bottomItemHeithOffset;

    public SectionLayoutManager(RecyclerView recyclerView, int bottomItemHeithOffset) {

        this.recyclerView = recyclerView;
        this.adapter = (SectionLayoutView.Adapter) recyclerView.getAdapter();
        this.bottomItemHeithOffset = bottomItemHeithOffset;

    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // These width and height values do not size the children; fillLayoutMap measures each
        // child with explicit specs taken from its cell.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView recyclerView, RecyclerView.State state, View child, View focused) {
        // Returning true tells RecyclerView the request is handled, so it does not scroll a
        // focused child into view and offset stays under this manager's control.
        return true;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other Parcelable type is ignored, which leaves the current snapshot in place.
        if (state instanceof SavedState) {
            savedState = (SavedState) state;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Captures the current anchor instead of returning a stored savedState; getSavedState
        // returns the stored one when it exists.
        return createSavedState();
    }

    /**
     * We're only interested in column layout - thus we require no horizontal scrolling.
     */
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        // With no items there is nothing to scroll, so RecyclerView does not call
        // scrollVerticallyBy.
        return getItemCount() > 0;
    }

    @Override
    public int scrollVerticallyBy(int distance, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A positive distance moves content up. The clamp stops at the ends only when the first or
        // last item is attached; otherwise the full distance passes and correctOffset in fill
        // bounds the offset.
        final int actual = checkAvailableVerticalScroll(distance);
        if (actual != 0) {
            // Children move opposite to the scroll distance, and offset follows so that the layout
            // rebuilt in fill matches the shifted views.
            offsetChildrenVertical(-actual);
            offset -= actual;
        }

        // Rebuilds the layout from the new offset, adding cells that scrolled into view and
        // dropping those that left.
        fill(recycler, true);
        return actual;
    }

    @Override
    public void scrollToPosition(int position) {
        // The cell is read now so its top is known when the layout runs; getViewInfo turns it into
        // offset = -top, which puts that cell at the screen top unless correctOffset clamps at the
        // end of the content.
        mPendingCellInfo = ((SectionLayoutAdapter) recyclerView.getAdapter()).getItemAt(position);
        mPendingPosition = position;
        requestLayout();
    }

    /**
     * Callback from {@link RecyclerView} when it wants us (the LayoutManager)
     * to layout the views, given that the data has changed.
     *
     * @param recycler The Recycler instance used to allocate views.
     * @param state The Recycler state; nothing is laid out during pre-layout.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        if (state.isPreLayout()) {
            return;
        }

        // Passes scrolling as false, so running animations are not ended on data-change layouts.
        fill(recycler, false);

    }

    public boolean isAtTop() {
        // findViewByPosition finds only attached children, so once the first cell has left the
        // window this method returns false.
        View topView = findViewByPosition(0);
        // Make sure the 0th row is zeroed out.
        return topView != null && topView.getTop() == 0;
    }

    /**
     * Add views to the given {@link RecyclerView.Recycler}
     * (possibly pulled from the recycled pool) based on the current offset.
     *
     * @param recycler the {@link RecyclerView.Recycler} from which to pull views.
     * @param scrolling whether running animations of the children should be ended first.
     */
    private void fill(RecyclerView.Recycler recycler, boolean scrolling) {
        // Each child's animation is ended before the views are scrapped and laid out again at
        // their new positions.
        if (scrolling) {
            // clean up
            for (int i = 0; i < getChildCount(); i++) {
                endAnimation(getChildAt(i));
            }
        }

        // Resolves the starting point: a pending scrollToPosition, a saved snapshot, or the
        // current offset.
        final ViewInfo info = getViewInfo();
        // When a saved cell id is present, offset is recomputed so that cell lands at its saved
        // screen top; clearing idCell makes this happen only once.
        offset = getOffsetByIdCell(offset, info.idCell, info.top);
        info.idCell = null;
        // Clamping comes after every other adjustment, so no restored or stale offset can scroll
        // past either end.
        offset = correctOffset(offset);
        // Every child is scrapped and the visible ones are added again, so each pass rebuilds the
        // layout from the cell list instead of patching it.
        detachAndScrapAttachedViews(recycler); // So I don't have to reinvent something to work with the LayoutManager code.
        fillLayoutMap(info, recycler);
    }

    /**
     * Clamps offset in two steps: first the lowest cell bottom plus bottomItemHeithOffset may not
     * sit above the view bottom, then the topmost cell may not sit below y 0. The second step wins
     * when the content is shorter than the view. Example: height 1000, max bottom 3000 and offset
     * -2500 give 500 < 1000, so offset becomes -2000. With max bottom 800 and offset 0, the first
     * step gives 200, and then 0 + 200 > 0 resets it to 0.
     */
    private int correctOffset(int offset) {
        List<SectionLayoutView.CellInfo> allItems = adapter.getAllItems();
        // A null or empty cell list leaves offset unchanged.
        if (allItems != null && allItems.size() > 0) {
            int maxBottom = allItems.get(0).getBottom();
            int minTop = allItems.get(0).getTop();
            for (SectionLayoutView.CellInfo cellInfo : allItems) {
                maxBottom = Math.max(cellInfo.getBottom(), maxBottom);
                minTop = Math.min(cellInfo.getTop(), minTop);
            }
            maxBottom += bottomItemHeithOffset; // XXX: the recycler view is cut off at the bottom, somehow the last item element is cut off this is a fix for it.
            if (maxBottom + offset < getHeight()) {
                offset = getHeight() - maxBottom;
            }
            if (minTop + offset > 0) {
                offset = 0;
            }
        }
        return offset;
    }

    /**
     * Returns the first child in child order (the order in which fillLayoutMap added them, which
     * is cell-list order) whose decorated bounds overlap the padded viewport, even partly; returns
     * null if none does.
     */
    private View findFirstVisibleAnchorView() {
        int top = getPaddingTop();
        int height = getHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            int viewTop = getDecoratedTop(child);
            int viewBottom = getDecoratedBottom(child);

            if (viewBottom > top && viewTop < height) {
                return child;
            }
        }
        return null;
    }

    /**
     * Unlike findFirstVisibleAnchorView, this requires the child's top edge to be inside the
     * padded viewport and skips StyleHolder views, so the saved anchor is a content cell whose top
     * is on screen.
     */
    private View findFirstFullVisibleAnchorView() {
        int top = getPaddingTop();
        int height = getHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            int viewTop = getDecoratedTop(child);
            if (viewTop >= top && viewTop <= height) {
                if (!(recyclerView.getChildViewHolder(child) instanceof StyleHolder))
                    return child;
            }
        }
        return null;
    }

    /**
     * Turns the screen into a window in content coordinates and attaches every cell whose
     * rectangle touches it. Example: offset -300 and height 1000 give the window 300 to 1300, so a
     * cell spanning 1250 to 1500 is added and drawn at y 950. Cells are re-read from the list on
     * each iteration, so shifts that shiftGrid makes for an earlier cell move the later cells
     * before they are tested.
     */
    private void fillLayoutMap(ViewInfo info, RecyclerView.Recycler recycler) {
        final int top = 0;
        final int trueTop = top - offset;
        final int bottom = getHeight() - offset;
        final int right = getWidth();
        final Rect actualViewBounds = new Rect(0, trueTop, right, bottom);

        // Pull the CellInfos from the adapter's internal data structure (instead of logic
        // replication in an attempt to calculate layout) that will respect ordering of the
        // full sections list
        List<SectionLayoutView.CellInfo> cells = adapter.getAllItems();

        Rect layoutDimens = new Rect();

        for (int itemIndex = 0; itemIndex < cells.size(); itemIndex++) {
            SectionLayoutView.CellInfo currentPosition = cells.get((itemIndex));
            layoutDimens.left = currentPosition.getLeft();
            layoutDimens.top = currentPosition.getTop();
            layoutDimens.right = currentPosition.getRight();
            layoutDimens.bottom = currentPosition.getBottom();

            if (intersects(layoutDimens, actualViewBounds)) {
                // The list index is used as the adapter position, so the cell list and the adapter
                // items must be in the same order.
                View view = recycler.getViewForPosition(itemIndex);
                addView(view);

                // dynamic views get an unspecified height
                measureChildWithDecorationsAndMargin(view, View.MeasureSpec.makeMeasureSpec(
                        currentPosition.getWidth(), View.MeasureSpec.EXACTLY),
                        (view instanceof DynamicContainer)
                                ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                                : View.MeasureSpec.makeMeasureSpec(currentPosition.getHeight(), View.MeasureSpec.EXACTLY));

                // The top is placed at cell top plus offset, and the height comes from the
                // measured view, not from the cell rectangle.
                layoutDecorated(view, offset, layoutDimens);

                // A DynamicContainer measured with an unspecified height can come out taller or
                // shorter than its cell. The difference is then written into the list returned by
                // getAllItems.
                if (viewSizeHasChanged(layoutDimens, view)) {
                    // correct the positions of the currently laid out items, so that there is no padding
                    shiftGrid(cells, itemIndex, layoutDimens.height(), view.getMeasuredHeight());
                }
            }
        }
    }

    // view size should match the heights
    private boolean viewSizeHasChanged(Rect layoutDimens, View view) {
        return view.getMeasuredHeight() != layoutDimens.height();
    }

    /**
     * Shifts the cells from index onward by the difference between the new and the old height.
     *
     * @param cells the cells whose top and bottom are updated
     */
    private void shiftGrid(List<SectionLayoutView.CellInfo> cells, int index, int oldWidth, int newWidth) {
        int difference = newWidth - oldWidth;
        for (int i = index; i < cells.size(); i++) {
            SectionLayoutView.CellInfo ci = cells.get(i);
            String id = ci.getId();
            int type = ci.getType();
            Item data = ci.getData();
            int left = ci.getLeft();
            int top = (index == i) ? ci.getTop() : ci.getTop() + difference;
            int right = ci.getRight();
            int bottom = (index == i) ? ci.getTop() + newWidth : ci.getBottom() + difference;
            cells.set(i, new SectionLayoutView.CellInfo(id, type, data, left, top, right, bottom));
        }
    }

    /**
     * Lays out the child at a specific offset.
     *
     * @param child The child view to lay out.
     * @param offset The vertical offset added to the top of the bounds.
     * @param actualViewBounds A bounding {@link Rect} used to layout the child.
     */
    public void layoutDecorated(View child, int offset, Rect actualViewBounds) {
        // The bottom comes from the measured height, so the Rect's bottom is not used.
        layoutDecorated(child, actualViewBounds.left, actualViewBounds.top + offset,
                actualViewBounds.right, actualViewBounds.top + offset + child.getMeasuredHeight());
    }

    /**
     * Utility method that determines whether a and b intersect.
     *
     * @param a Comparison {@link Rect} a.
     * @param b Comparison {@link Rect} b.
     * @return boolean indicating whether or not a and b intersect.
     */
    private boolean intersects(Rect a, Rect b) {

        // Only strict separation on an axis returns false, so touching edges count as
        // intersecting: a cell whose bottom equals the window top is still added.
        if (a.left > b.right) {
            return false;
        } else if (a.right < b.left) {
            return false;
        } else if (a.top > b.bottom) {
            return false;
        } else {
            return !(a.bottom < b.top);
        }
    }

    /**
     * Margins and item-decoration insets are subtracted from exact or at-most sizes so the view's
     * content fits inside its cell. Example: an exact width of 400 with 8 pixels of margin on each
     * side is measured at 384.
     */
    private void measureChildWithDecorationsAndMargin(View child, int widthSpec, int heightSpec) {
        Rect decorRect = new Rect();
        calculateItemDecorationsForChild(child, decorRect);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        widthSpec = updateSpecWithExtra(widthSpec, lp.leftMargin + decorRect.left,
                lp.rightMargin + decorRect.right);
        heightSpec = updateSpecWithExtra(heightSpec, lp.topMargin + decorRect.top,
                lp.bottomMargin + decorRect.bottom);
        child.measure(widthSpec, heightSpec);
    }

    private int updateSpecWithExtra(int spec, int startInset, int endInset) {
        if (startInset == 0 && endInset == 0) {
            return spec;
        }
        final int mode = View.MeasureSpec.getMode(spec);
        // UNSPECIFIED specs, used for DynamicContainer heights, carry no size to shrink and are
        // returned unchanged.
        if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY) {
            return View.MeasureSpec.makeMeasureSpec(
                    View.MeasureSpec.getSize(spec) - startInset - endInset, mode);
        }
        return spec;
    }

    /**
     * The next layout without a pending scrollToPosition applies this snapshot, restoring its
     * offset and anchor id.
     */
    public void setSavedState(SavedState savedState) {
        this.savedState = savedState;
    }

    public SavedState getSavedState() {
        // Falls back to a fresh snapshot of the current anchor when no stored one exists.
        return savedState == null ? createSavedState() : savedState;
    }

    /**
     * Fills the shared ViewInfo for a fill pass and may set offset. A pending scrollToPosition
     * takes priority; otherwise a saved snapshot restores offset and the anchor id; otherwise a
     * visible attached anchor keeps the current offset; with no children, offset is reset to 0.
     */
    private ViewInfo getViewInfo() {

        ViewInfo lvi = viewInfo == null ? new ViewInfo() : viewInfo;
        viewInfo = lvi;

        if (mPendingPosition > -1 && mPendingCellInfo != null) {
            lvi.pos = mPendingPosition;
            lvi.top = 0;
            // Negating the cell's top puts it at y 0; for example, a top of 1800 gives offset
            // -1800.
            offset = -mPendingCellInfo.getTop();

            // Mark the pending scroll as handled
            mPendingPosition = -1;
            mPendingCellInfo = null;

        } else {
            View anchor = findFirstVisibleAnchorView();

            getCellInfo(anchor);

            if (savedState != null) {
                lvi.pos = savedState.pos;
                lvi.top = savedState.top;
                offset = savedState.offset;
                // fill resolves this id to an offset through getOffsetByIdCell, which overrides
                // the saved offset if that cell has moved.
                lvi.idCell = savedState.id;

            } else if (anchor != null) {
                lvi.pos = getPosition(anchor);
                lvi.top = getDecoratedTopWithMargin(anchor);

            } else {
                lvi.pos = 0;
                lvi.top = 0;
                offset = 0;
            }
            // Cleared so that a snapshot restores only the first layout after it is set.
            savedState = null;
        }
        return lvi;
    }

    private SectionLayoutView.CellInfo getCellInfo(View anchor) {
        if (anchor == null) {
            return null;
        }
        SectionLayoutView.VH vh = (SectionLayoutView.VH) recyclerView
                .getChildViewHolder(anchor);
        return vh.cellInfo;
    }

    /**
     * Records the position of the first fully visible non-style child, its screen top with margin
     * and its cell id, plus the current offset, and also writes pos and top into the shared
     * viewInfo. A missing id becomes an empty string, which getOffsetByIdCell ignores, so
     * restoring then falls back to the offset alone.
     */
    private SavedState createSavedState() {
        View anchor = findFirstFullVisibleAnchorView();
        if (anchor != null) {
            SectionLayoutView.CellInfo cellInfo = getCellInfo(anchor);

            ViewInfo lvi = viewInfo;
            lvi.pos = getPosition(anchor);
            lvi.top = getDecoratedTopWithMargin(anchor);
            String id = "";
            if (cellInfo != null) {
                id = cellInfo.getId();
            }

            return new SavedState(lvi.top, lvi.pos, offset, id == null ? "" : id);
        } else {
            // Without a qualifying anchor, only the offset is kept.
            return new SavedState(0, 0, offset, "");
        }
    }

    /**
     * Subtracting the top margin makes the margin count as part of the cell, matching where its
     * rectangle begins.
     */
    private int getDecoratedTopWithMargin(View child) {
        ViewGroup.MarginLayoutParams lp = null;
        if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        }
        return getDecoratedTop(child) - (lp == null ? 0 : lp.topMargin);
    }

    private int getDecoratedBottomWithMargin(View child) {
        ViewGroup.MarginLayoutParams lp = null;
        if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        }
        return getDecoratedBottom(child) + (lp == null ? 0 : lp.bottomMargin);
    }

    /**
     * Clamps a scroll step at the ends of the content, but only when position 0 is attached (for
     * upward scrolls) or the last position is attached (for downward ones). Upward, the topmost
     * child's top is the furthest the content can move: top -30 and dY -100 give -30. Downward,
     * the step is how far the lowest child plus bottomItemHeithOffset extends past the padded
     * bottom, kept between 0 and dY: bottom 1100, offset 50, height 1000 and dY 200 give 150.
     */
    private int checkAvailableVerticalScroll(int dY) {
        if (getChildCount() == 0) {
            return 0;
        }
        if (dY < 0) {
            View topView = getTopChild();
            if (topView == null) {
                return 0;
            }
            return hasFirstItem() ? Math.max(getDecoratedTopWithMargin(topView), dY) : dY;

        } else {
            View bottomView = getBottomChild();
            return hasLastItem() ? Math.max(0, Math.min(getDecoratedBottomWithMargin(bottomView) + bottomItemHeithOffset - (getHeight() - getPaddingBottom()), dY)) : dY;
        }
    }

    /**
     * Compares raw view bounds, not decorated ones; on a tie the earliest child is kept.
     */
    private View getBottomChild() {
        View view = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (view == null || view.getBottom() < child.getBottom()) {
                view = child;
            }
        }
        return view;
    }

    /**
     * Compares raw view tops, not decorated ones; on a tie the earliest child is kept.
     */
    private View getTopChild() {
        View view = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (view == null || view.getTop() > child.getTop()) {
                view = child;
            }
        }
        return view;
    }

    private boolean hasFirstItem() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getPosition(getChildAt(i)) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean hasLastItem() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getPosition(getChildAt(i)) == getItemCount() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the offset that puts the cell with this id at screen top top: offset = top - cell
     * top, so a saved top of 40 and a cell top of 1240 give -1200. The first matching cell wins,
     * and an empty id, empty list or unknown id leaves offset unchanged. This keeps a restored
     * anchor in place even when cells above it have changed height.
     */
    private int getOffsetByIdCell(int offset, String id, int top) {

        if (TextUtils.isEmpty(id))
            return offset;

        List<SectionLayoutView.CellInfo> allItems = adapter.getAllItems();
        if (allItems != null && allItems.size() > 0) {
            for (SectionLayoutView.CellInfo cellInfo : allItems) {
                if (id.equals(cellInfo.getId())) {
                    if (top - offset == cellInfo.getTop())
                        return offset;
                    return top - cellInfo.getTop();
                }
            }
        }
        return offset;
    }

    /**
     * Parcelable snapshot of the anchor's screen top, its adapter position, the offset and the
     * anchor cell id.
     */
    public static class SavedState implements Parcelable {
        public final static Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SectionLayoutManager.SavedState createFromParcel(Parcel source) {
                // Fields are read in the same order that writeToParcel writes them, so the two
                // must change together.
                int top = source.readInt();
                int pos = source.readInt();
                int offset = source.readInt();
                String id = source.readString();
                return new SectionLayoutManager.SavedState(top, pos, offset, id);
            }

            @Override
            public SectionLayoutManager.SavedState[] newArray(int size) {
                return new SectionLayoutManager.SavedState[size];
            }
        };
        final int top;
        final int pos;
        final int offset;
        final String id;

        public SavedState(int top, int pos, int offset, String id) {
            this.top = top;
            this.pos = pos;
            this.offset = offset;
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(top);
            dest.writeInt(pos);
            dest.writeInt(offset);
            dest.writeString(id);
        }
    }
}
