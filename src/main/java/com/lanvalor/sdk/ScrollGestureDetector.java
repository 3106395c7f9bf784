/*
 * Watches one touch stream and tells its listener when a drag from the press point moves sideways
 * by more than 10 while also moving vertically. ACTION_DOWN records the start point, each
 * ACTION_MOVE measures the offset from it and tests the rule, and ACTION_UP stops testing. Any
 * other action is ignored.
 */
package com.lanvalor.sdk;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

public class ScrollGestureDetector {

    private boolean isTracking;
    private float initialX;
    private float initialY;
    private float totalXScroll;
    private float totalYScroll;
    private InvalidScrollListener listener;

    public interface InvalidScrollListener {
        void onInvalidScroll();
    }

    public ScrollGestureDetector(InvalidScrollListener listener) {
        this.listener = listener;
        isTracking = false;
    }

    /**
     * Clears the totals but keeps the old start point. Moves that arrive before the next down are
     * not tested, because isTracking is false.
     */
    private void endTracking() {
        isTracking = false;
        totalXScroll = 0;
        totalYScroll = 0;
    }

    private void handleMoveEvent(MotionEvent event) {
        // Offsets are measured from the down point, not from the previous move. They are positive
        // when the finger has moved left or up.
        totalXScroll = initialX - event.getX();
        totalYScroll = initialY - event.getY();
        handleScroll();
    }

    private void handleScroll() {
        // A horizontal drift of more than 10 combined with any vertical movement
        // counts as an invalid scroll; horizontal movement alone does not
        if (isTracking) {
            // Example: a down at (100, 200) followed by a move to (85, 199) gives totalXScroll 15
            // and totalYScroll 1, so the listener fires. It fires again on every later move that
            // still meets the rule.
            if (totalXScroll > 10 || totalXScroll < -10) {
                if (totalYScroll != 0) {
                    listener.onInvalidScroll();
                }
            }
        }
    }

    private void startTracking(MotionEvent motionEvent) {
        isTracking = true;
        initialX = motionEvent.getX();
        initialY = motionEvent.getY();
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(motionEvent);
                break;
            case MotionEvent.ACTION_DOWN:
                startTracking(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
                endTracking();
                break;
        }
    }
}
