/*
 * Draws an optional drawable centered in the padded content area, on top of the inherited network
 * image view. The drawable comes from XML attributes in init or from setCenterDrawable. onLayout
 * and setCenterDrawable compute its bounds, and onDraw paints it after the superclass only while
 * the show flag is set. Redraws go through invalidateCenterDrawable, which chooses a direct or a
 * posted invalidate depending on the calling thread.
 */
package com.evrerel.flagship.features.articles.recycler.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;

import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

public class CenterDrawableNetworkAnimatedImageView extends NetworkAnimatedImageView {

    /**
     * Drawing switch, set from XML or setShowCenterDrawable and cleared by the bounds step when
     * the drawable does not fit.
     */
    private boolean showCenterDrawable = false;
    private Drawable centerDrawable = null;

    public CenterDrawableNetworkAnimatedImageView(Context context) {
        super(context);
        init(null);
    }

    public CenterDrawableNetworkAnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void findCenterDrawableBounds() {

        final int drawableWidth = centerDrawable.getIntrinsicWidth();
        final int drawableHeight = centerDrawable.getIntrinsicHeight();

        final int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int drawableLeft;
        final int drawableTop;

        // hide the center drawable when it doesn't fit inside the padded area
        if (availableHeight < drawableHeight || availableWidth < drawableWidth) {
            showCenterDrawable = false;
            return;
        }

        // Splits the leftover space evenly inside the padding: a 200-pixel-wide view with 10-pixel
        // padding on each side leaves 180, so a 40-pixel drawable gets left 10 + (180 - 40) / 2 =
        // 80.
        drawableTop = getPaddingTop() + (availableHeight - drawableHeight) / 2;
        drawableLeft = getPaddingLeft() + (availableWidth - drawableWidth) / 2;

        centerDrawable.setBounds(drawableLeft, drawableTop, drawableLeft + drawableWidth,
                drawableTop + drawableHeight);
    }

    private Rect getDirtyBounds(final Drawable drawable) {
        return drawable.getDirtyBounds();
    }

    private void init(AttributeSet attrs) {

        final Context context = getContext();

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.CenterDrawableNetworkAnimatedImageView, 0, 0
            );

            if (a.hasValue(R.styleable.CenterDrawableNetworkAnimatedImageView_centerDrawableSrc)) {
                setCenterDrawable(
                        a.getDrawable(
                                R.styleable.CenterDrawableNetworkAnimatedImageView_centerDrawableSrc
                        )
                );
            }

            showCenterDrawable = a.getBoolean(
                    R.styleable.CenterDrawableNetworkAnimatedImageView_showCenterDrawable,
                    false
            );

            // Releases the attribute array once both values have been read.
            a.recycle();
        }
    }

    private void invalidateCenterDrawable() {

        // There is nothing to redraw until bounds have been set, which needs a measured view.
        if (centerDrawable == null || centerDrawable.getBounds().isEmpty()) {
            return;
        }

        // On the UI thread, invalidateSelf reaches this view through the callback set in
        // setCenterDrawable; other threads post an invalidate of the drawable's dirty region
        // instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // in UI thread
            centerDrawable.invalidateSelf();
        } else {
            // off the UI thread
            final Rect bounds = getDirtyBounds(centerDrawable);
            if (!bounds.isEmpty()) {
                postInvalidate(bounds.left, bounds.top, bounds.right, bounds.bottom);
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        super.onDraw(canvas);

        if (!showCenterDrawable || centerDrawable == null) {
            return;
        }

        centerDrawable.draw(canvas);
    }

    @Override
    protected void onLayout(
            final boolean changed, final int left, final int top, final int right, final int bottom
    ) {
        super.onLayout(changed, left, top, right, bottom);
        if (centerDrawable != null) {
            findCenterDrawableBounds();
        }
    }

    public void setCenterDrawable(final Drawable drawable) {

        if (centerDrawable == drawable) {
            return;
        }

        // Invalidates the old drawable's area before replacing it so its pixels get repainted; the
        // call at the end does the same for the new one.
        invalidateCenterDrawable();
        drawable.setCallback(this);

        centerDrawable = drawable;

        // Before the first layout the size is zero, so onLayout computes the bounds later.
        if (getHeight() > 0 && getWidth() > 0) {
            findCenterDrawableBounds();
        }

        invalidateCenterDrawable();
    }

    public void setShowCenterDrawable(final boolean showCenterDrawable) {

        if (this.showCenterDrawable == showCenterDrawable) {
            return;
        }

        this.showCenterDrawable = showCenterDrawable;
        invalidateCenterDrawable();
    }

    @Override
    protected boolean verifyDrawable(final Drawable who) {
        // Lets the view accept invalidation and animation requests coming from the center drawable
        // as well as from its own drawables.
        return (who == centerDrawable) || super.verifyDrawable(who);
    }
}
