/*
 * Extends ViewPager so swipes can be refused by direction. Both touch entry points ask
 * isSwipeAllowed, which records the x of each down event and the direction of the current drag,
 * and only allowed events reach ViewPager. When an event is refused, the optional
 * SwipePreventedListener is told once, and again only after an allowed event has reset the flag.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

public class PSViewPager extends ViewPager {

    /**
     * Static, so every instance shares it, and each constructor overwrites it with the paging
     * touch slop of its context.
     */
    private static float SWIPE_MIN_DISTANCE;
    private float initialXValue = 0;

    private SwipeDirection mAllowedSwipeDirection = SwipeDirection.BOTH;
    private SwipeDirection mLastSwipeDirection = SwipeDirection.NONE;
    private boolean mSwipePrevented = false;

    public SwipePreventedListener mSwipePreventedListener;

    public PSViewPager(final Context context) {
        super(context);
        PSViewPager.SWIPE_MIN_DISTANCE = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public PSViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        PSViewPager.SWIPE_MIN_DISTANCE = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    /**
     * Null and false both give NONE, which blocks every move event.
     */
    public void enablePageSwipe(final Boolean enabled) {
        setAllowedDirection(enabled != null && enabled ? SwipeDirection.BOTH : SwipeDirection.NONE);
    }

    public SwipeDirection getLastSwipeDirection() {
        return mLastSwipeDirection;
    }

    protected boolean isSwipeAllowed(final MotionEvent event) {

        // disable swipe if disallowed
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Down events always pass, so the pager sees the start of each gesture even when moves
            // will be refused.
            initialXValue = event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mAllowedSwipeDirection == SwipeDirection.NONE) {
                return false;
            }

            float diffX = event.getX() - initialXValue;

            // A finger moving right (positive diffX) is named LEFT; an exact zero keeps the
            // previous direction.
            if (diffX > 0) {
                mLastSwipeDirection = SwipeDirection.LEFT;
            } else if (diffX < 0) {
                mLastSwipeDirection = SwipeDirection.RIGHT;
            }

            if (mAllowedSwipeDirection == SwipeDirection.BOTH) {
                return true;
            }

            // Moves within the slop pass either way. Example: allowed RIGHT and a slop of 16 px:
            // moving 30 px right gives LEFT and is refused, while 10 px right passes.
            return Math.abs(diffX) < SWIPE_MIN_DISTANCE || mLastSwipeDirection == mAllowedSwipeDirection;
        } else {
            // Up, cancel and other actions pass, so the pager can finish or settle the gesture.
            return true;
        }
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isSwipeAllowed(event)) {
            mSwipePrevented = false;
            return super.onInterceptTouchEvent(event);
        }
        if (mSwipePreventedListener != null && !mSwipePrevented) {
            mSwipePrevented = true; // so that the listener is only triggered on change
            mSwipePreventedListener.onSwipePrevented();
        }
        // Returning false leaves the refused events to the child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isSwipeAllowed(event)) {
            mSwipePrevented = false;
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        if (mSwipePreventedListener != null && !mSwipePrevented) {
            mSwipePrevented = true; // so that the listener is only triggered on change
            mSwipePreventedListener.onSwipePrevented();
        }
        return false;
    }

    public void setAllowedDirection(final SwipeDirection direction) {
        this.mAllowedSwipeDirection = direction;
    }

    public enum SwipeDirection {
        BOTH,
        LEFT,
        RIGHT,
        NONE
    }

    public interface SwipePreventedListener {
        void onSwipePrevented();
    }
}
