/*
 * Turns a ViewPager into one that ignores drags while still reporting single taps to a listener;
 * pages change only when set in code.
 */
package com.evrerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager that doesn't swipe: pages change through its tabs; a tap on it is reported. */
public class SwipeDisabledViewPager extends ViewPager {

    public interface PagerOnClickListener {
        void onClick();
    }

    private PagerOnClickListener onClickListener;
    private final GestureDetector tapDetector;

    public SwipeDisabledViewPager(Context context) {
        this(context, null);
    }

    public SwipeDisabledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onClickListener != null) {
                    onClickListener.onClick();
                }
                return true;
            }
        });
    }

    public void setOnclickListener(PagerOnClickListener listener) {
        this.onClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never taking over touches lets the page's children get them as usual.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events go only to the tap detector and never to ViewPager's own handling, so no drag
        // moves the page. Returning true keeps the rest of each gesture coming here.
        tapDetector.onTouchEvent(ev);
        return true;
    }
}
