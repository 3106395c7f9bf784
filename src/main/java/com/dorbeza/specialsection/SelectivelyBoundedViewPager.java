/*
 * While mConsumeEdgeScroll is true, the pager reports that it cannot scroll horizontally and
 * declines both to intercept and to handle touches, so swipes are left to its children and
 * parents. While it is false, each override defers to ViewPager.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose scrolling and touch handling can be switched off via setConsumeEdgeScroll.
 */
public class SelectivelyBoundedViewPager extends ViewPager {

    boolean mConsumeEdgeScroll = false;

    public SelectivelyBoundedViewPager(Context pContext) {
        super(pContext);
    }

    public SelectivelyBoundedViewPager(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    @Override
    public boolean canScrollHorizontally(int pDirection) {
        // Returning false for both directions tells any view that checks canScrollHorizontally
        // that this pager has nowhere to scroll.
        if (mConsumeEdgeScroll) {
            return false;
        } else {
            return super.canScrollHorizontally(pDirection);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent pEvent) {
        if (!mConsumeEdgeScroll) {
            return super.onInterceptTouchEvent(pEvent);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        if (!mConsumeEdgeScroll) {
            return super.onTouchEvent(pEvent);
        } else {
            // Returning false leaves the event unconsumed, so it passes back up the view
            // hierarchy.
            return false;
        }
    }

    public void setConsumeEdgeScroll(boolean consumeEdgeScroll) {
        mConsumeEdgeScroll = consumeEdgeScroll;
    }
}
