/*
 * Each touch goes to a scale detector and a gesture detector, and then this view handles drags
 * itself. All three act on one image matrix, and each change is applied through it. currentZoom
 * tracks the total scale the matrix holds: pinches multiply it, while a double tap or resetZoom
 * sets it back to 1. setExternalCurrentZoom replaces the matrix with a plain scale. The caller's
 * listener gets the first say on taps.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view the reader can pinch to zoom (1x to 4x) and drag while zoomed; a double tap goes back to 1x. The
 * zoom can also be read and set from outside (the gallery keeps it across pages), and a gesture listener of the
 * caller hears taps.
 */
public class TouchImageView extends ImageView {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    private float currentZoom = 1f;
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener userListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running zoom, then applies only the step needed to reach it. At 3.5x,
                // a pinch factor of 1.5 targets 5.25, which clamps to 4, so the matrix scales by
                // 4/3.5 ≈ 1.14 about the fingers' focus.
                float target = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, currentZoom * detector.getScaleFactor()));
                float factor = target / currentZoom;
                currentZoom = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return userListener != null && userListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // If the caller's listener handles the double tap by returning true, the reset is
                // skipped.
                if (userListener != null && userListener.onDoubleTap(e)) {
                    return true;
                }
                resetZoom();
                return true;
            }
        });
    }

    public void setSimpleOnGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        userListener = listener;
    }

    public float getExternalCurrentZoom() {
        return currentZoom;
    }

    public void setExternalCurrentZoom(float zoom) {
        currentZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        // setScale drops any pan and scales about the top-left corner, not about where the reader
        // was looking.
        matrix.setScale(currentZoom, currentZoom);
        setImageMatrix(matrix);
    }

    public void resetZoom() {
        currentZoom = 1f;
        matrix.reset();
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only while zoomed in and not mid-pinch, so a pinch's finger movement is not
                // also applied as a drag. The last position is updated either way, so the next
                // move measures its delta from this event.
                if (currentZoom > MIN_ZOOM && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Always consumes the event, so the detectors keep receiving the rest of the gesture.
        return true;
    }
}
