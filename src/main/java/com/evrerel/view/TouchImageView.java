/*
 * Shows an image through a matrix that first fits it centred in the view and then carries the zoom
 * and pan. scale is the zoom over that fit, and zoomBy keeps it between 1 and MAX_SCALE. fit
 * rebuilds the matrix from scratch whenever the zoom returns to 1, a new drawable is set or an
 * unzoomed view changes size.
 */
package com.evrerel.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that fits the view and can be zoomed (pinch, double tap) up to four times and moved while zoomed;
 * {@link #resetZoom()} fits it again. A tap goes to the click listener.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: from any zoom it goes back to fit, otherwise it doubles
                // the size around the tap point.
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    // Scroll distances run opposite to the finger, hence the negation.
                    matrix.postTranslate(-dx, -dy);
                    setImageMatrix(matrix);
                    return true;
                }
                return false;
            }
        });
    }

    /** Whether the image is zoomed in. */
    public boolean isZoomed() {
        return scale > 1f;
    }

    public void resetZoom() {
        scale = 1f;
        fit();
    }

    private void zoomBy(float factor, float x, float y) {
        // Clamps the new zoom and rescales factor to the step really taken: at scale 3, a factor
        // of 2 gives target 4 and factor 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        // Reaching 1 refits rather than scaling, which also removes any pan.
        if (scale <= 1f) {
            fit();
            return;
        }
        matrix.postScale(factor, factor, x, y);
        setImageMatrix(matrix);
    }

    private void fit() {
        Drawable drawable = getDrawable();
        matrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            // Scaling by the smaller ratio makes the whole image fit: a 1000 by 500 image in a 400
            // by 400 view scales by 0.4 to 400 by 200 and moves down 100 px.
            float fitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                    (float) getHeight() / drawable.getIntrinsicHeight());
            matrix.postScale(fitScale, fitScale);
            matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fitScale) / 2f,
                    (getHeight() - drawable.getIntrinsicHeight() * fitScale) / 2f);
        }
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A call from the superclass constructor arrives before this class's fields are set, while
        // matrix is still null.
        if (matrix == null) {
            return;
        }
        scale = 1f;
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zoomed image keeps its matrix through a resize.
        if (scale <= 1f) {
            fit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed or pinching, this stops parents such as a pager from taking the drag.
        if (scale > 1f || scaleDetector.isInProgress()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
