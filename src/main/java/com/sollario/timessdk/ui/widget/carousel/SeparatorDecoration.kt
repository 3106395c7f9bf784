/*
 * Item decoration for a horizontal RecyclerView that draws separators only after chosen items.
 * getItemOffsets and onDraw share the shouldInsertSeparator test: matching items get the divider's
 * offset space and others get none, and drawing paints the drawable into that gap at each matching
 * child's right edge.
 */
package com.sollario.timessdk.ui.widget.carousel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.roundToInt

open class SeparatorDecoration(context: Context,
                                                  @DrawableRes drawableIemRes: Int,
                                                  private val separatorPositions: List<Int>?) :
        DividerItemDecoration(context, HORIZONTAL) {

    /**
     * Reused for every child in each draw pass.
     */
    private val mBounds = Rect()

    init {
        // If the resource yields no drawable, the decoration keeps whatever divider it already
        // had.
        ContextCompat.getDrawable(context, drawableIemRes)?.let {
            setDrawable(it)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (shouldInsertSeparator(parent, view)) {
            super.getItemOffsets(outRect, view, parent, state)
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = drawable

        if (parent.layoutManager == null || drawable == null) {
            return
        }

        drawSeparator(canvas, parent, drawable)
    }

    private fun drawSeparator(canvas: Canvas, parent: RecyclerView, divider: Drawable) {
        canvas.save()
        val top: Int
        val bottom: Int

        // With clipToPadding the separator spans only the padded height and the canvas is clipped
        // to it; save and restore keep that clip to this pass.
        if (parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
            canvas.clipRect(parent.paddingLeft, top, parent.width - parent.paddingRight,
                    bottom)
        } else {
            top = 0
            bottom = parent.height
        }

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if (shouldInsertSeparator(parent, child!!)) {
                val layoutManager = parent.layoutManager
                layoutManager!!.getDecoratedBoundsWithMargins(child, mBounds)
                val translationX = child.translationX.roundToInt()
                // The right edge of the divider follows the child's decorated right edge plus any
                // translation, so it moves with animated items.
                val left2 = mBounds.right + translationX
                divider.setBounds(left2 - divider.intrinsicWidth, top,
                        left2, bottom)
                divider.draw(canvas)
            }
        }

        canvas.restore()
    }

    open fun shouldInsertSeparator(parent: RecyclerView, view: View): Boolean {
        if (separatorPositions == null)
            return false

        // A separator follows position p when p + 1 is listed; with [3], the item at position 2
        // gets the divider between it and item 3.
        val adapterPosition = parent.getChildAdapterPosition(view)
        return separatorPositions.contains(adapterPosition + 1)
    }
}
