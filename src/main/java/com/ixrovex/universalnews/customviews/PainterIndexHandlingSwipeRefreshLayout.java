/*
 * A SwipeRefreshLayout that runs both touch hooks inside a try block. An IllegalArgumentException
 * thrown by the parent's touch handling is printed and swallowed rather than propagating.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PainterIndexHandlingSwipeRefreshLayout extends SwipeRefreshLayout {

    public PainterIndexHandlingSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PainterIndexHandlingSwipeRefreshLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        try {
            intercept = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // After the exception the flag stays false, so the event counts as neither intercepted
            // nor handled.
            e.printStackTrace();
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }
}
