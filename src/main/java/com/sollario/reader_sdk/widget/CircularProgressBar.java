/*
 * Draws a ring that shows progress, or a fixed quarter arc while there is none. setColor,
 * setProgress and setMax store a value and invalidate, and onDraw rebuilds the bounds from the
 * current size on each pass. The track uses the arc's colour at reduced alpha.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A busy ring: a faint circle with a quarter arc, in one colour.
 */
public class CircularProgressBar extends View {

    private final Paint mTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgress;
    private int mMax = 100;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp stroke, converted to pixels with this context's density.
        float stroke = 3 * context.getResources().getDisplayMetrics().density;
        mTrack.setStyle(Paint.Style.STROKE);
        mTrack.setStrokeWidth(stroke);
        mArc.setStyle(Paint.Style.STROKE);
        mArc.setStrokeWidth(stroke);
        setColor(Color.DKGRAY);
    }

    public void setColor(int colour) {
        mArc.setColor(colour);
        // Alpha 64 of 255 makes the track about a quarter opaque in the arc's hue.
        mTrack.setColor(Color.argb(64, Color.red(colour), Color.green(colour), Color.blue(colour)));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /** Shows the part done, out of max; while it is 0 the ring shows a quarter arc as busy. */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mArc.getStrokeWidth() / 2f;
        // Insets by half the stroke so the stroke stays inside the view's edges.
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mBounds, 0, 360, false, mTrack);
        // Example: progress 30 of max 120 sweeps 90 degrees. Progress 0, or max 0, also gives 90
        // degrees as the busy mark. Progress above max is held to a full circle. The arc starts at
        // -90, which is the top.
        float sweep = mProgress > 0 && mMax > 0 ? Math.min(360f, 360f * mProgress / (float) mMax) : 90f;
        canvas.drawArc(mBounds, -90, sweep, false, mArc);
    }
}
