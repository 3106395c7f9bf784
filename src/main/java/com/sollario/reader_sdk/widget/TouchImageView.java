/*
 * Keeps its own zoom matrix and scale. Every touch goes first to a pinch detector, which scales
 * the matrix about the pinch focus within 1 to MAX_SCALE. One-finger moves translate the matrix
 * while the image is zoomed. At scale 1 the view falls back to FIT_CENTER and the matrix is
 * cleared.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that zooms with a pinch (between 1x and 4x, about the fingers) and pans while zoomed.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
                // The factor is recomputed from the clamped scale so the applied step never leaves
                // the range. Example: at scale 3 with a factor of 2, the target is 4 and the
                // applied step is 4/3.
                factor = target / mScale;
                // On the first step away from 1, the matrix starts from the FIT_CENTER image
                // matrix, so the zoom continues from the picture as it is shown.
                if (mScale == 1f) mMatrix.set(getImageMatrix());
                mScale = target;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Returning to 1 discards any pan, so the next zoom starts fresh.
                if (mScale == 1f) mMatrix.reset();
                applyMatrix();
                return true;
            }
        });
    }

    private void applyMatrix() {
        setScaleType(mScale == 1f ? ScaleType.FIT_CENTER : ScaleType.MATRIX);
        if (mScale != 1f) setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // No panning at scale 1 or during a pinch. The last point is still updated below,
                // so the next move does not jump.
                if (mScale > 1f && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    applyMatrix();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the move events coming to this view.
        return true;
    }
}
