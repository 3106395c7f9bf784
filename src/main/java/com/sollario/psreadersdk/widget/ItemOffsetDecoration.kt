/*
 * Computes each item's offsets in a RecyclerView so that all grid columns get the same width while
 * the gaps match the configured spacing. getItemOffsets finds the item's column and span count and
 * splits the horizontal spacing into left and right. It then asks two open hooks for the top and
 * bottom, and subclasses can override those hooks.
 */
package com.sollario.psreadersdk.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the items of a list or grid: hSpacing between columns, vSpacing between rows, and around
 * the outer edges too when includeEdge. With multiSpanItems an item that fills the row (a header)
 * is spaced as a row of its own.
 */
open class ItemOffsetDecoration @JvmOverloads constructor(
    protected var mHorizontalSpacing: Int,
    protected var mVerticalSpacing: Int,
    protected var mIncludeEdge: Boolean,
    protected var mMultiSpanItems: Boolean = false
) : RecyclerView.ItemDecoration() {

    /**
     * Without includeEdge the first row, the positions below the span count, gets no top gap, so
     * vertical space appears only between rows.
     */
    open fun getTopSpacingForItem(position: Int, parent: RecyclerView?): Int =
        if (mIncludeEdge || position >= spanCount(parent)) mVerticalSpacing else 0

    /**
     * With includeEdge, only the item at the last adapter position gets vSpacing below it.
     */
    open fun getBottomSpacingForItem(position: Int, parent: RecyclerView?): Int =
        if (mIncludeEdge && position == (parent?.adapter?.itemCount ?: 0) - 1) mVerticalSpacing else 0

    protected open fun spanCount(parent: RecyclerView?): Int =
        (parent?.layoutManager as? GridLayoutManager)?.spanCount ?: 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val layoutManager = parent.layoutManager as? GridLayoutManager
        var spanCount = spanCount(parent)
        var column = 0
        if (layoutManager != null) {
            val lp = view.layoutParams as? GridLayoutManager.LayoutParams
            // Uses the span index from the grid's layout params. If those params are absent, it
            // falls back to position modulo the span count.
            column = lp?.spanIndex ?: (position % spanCount)
            // A full-width item is treated as a one-column row, so it gets the whole spacing on
            // both sides, or none without edges.
            if (mMultiSpanItems && lp != null && lp.spanSize == spanCount) {
                spanCount = 1
                column = 0
            }
        }
        if (mIncludeEdge) {
            // Left plus right is the same for every column, which keeps column widths equal. With
            // spacing 30 over 3 columns, columns 0, 1 and 2 get 30/10, 20/20 and 10/30, which
            // leaves 30 between neighbours and at both edges.
            outRect.left = mHorizontalSpacing - column * mHorizontalSpacing / spanCount
            outRect.right = (column + 1) * mHorizontalSpacing / spanCount
        } else {
            // Without edges, the same 30 over 3 columns gives 0/20, 10/10 and 20/0, so neighbours
            // are still 30 apart and the outer sides stay flush.
            outRect.left = column * mHorizontalSpacing / spanCount
            outRect.right = mHorizontalSpacing - (column + 1) * mHorizontalSpacing / spanCount
        }
        outRect.top = getTopSpacingForItem(position, parent)
        outRect.bottom = getBottomSpacingForItem(position, parent)
    }
}
