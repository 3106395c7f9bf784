/*
 * Draws a light gray divider below each currently attached child of a RecyclerView, spanning the
 * list's width inside its left and right padding.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.misc

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvalor.android.sections.R

class DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val mDivider: Drawable

    init {
        mDivider = ContextCompat.getDrawable(context, R.drawable.light_gray_divider) as Drawable
    }

    /**
     * Runs after the children are drawn, so dividers paint on top of item content; no item offsets
     * are added, so no space is reserved for them.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            // The divider starts just past the child's bottom margin; e.g. bottom 200, margin 4
            // and intrinsic height 2 give bounds from 204 to 206.
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDivider.intrinsicHeight

            mDivider.setBounds(left, top, right, bottom)
            mDivider.draw(c)
        }
    }
}
