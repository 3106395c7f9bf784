/*
 * A ViewPager that, while isLocked is true, says it cannot scroll horizontally and takes no touch
 * events, so swipes reach its parents and pages change only from code.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NestedViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {
    private var isLocked = true

    override fun canScrollHorizontally(direction: Int): Boolean {
        // Reporting false in both directions lets a parent that asks canScrollHorizontally handle
        // the swipe.
        return if (!isLocked) super.canScrollHorizontally(direction) else false
    }

    /**
     * Returning false from both touch methods means the pager neither intercepts nor consumes a
     * gesture.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (!isLocked) super.onInterceptTouchEvent(event) else false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (!isLocked) super.onTouchEvent(event) else false
    }
}
