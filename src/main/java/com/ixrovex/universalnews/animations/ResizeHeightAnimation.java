/*
 * Grows or shrinks a view's layout height from its height at construction to a target height,
 * writing the height into the layout params and requesting a new layout on each frame.
 */
package com.ixrovex.universalnews.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeHeightAnimation extends Animation {
    private View mView;
    private int mStartHeight;
    private int mHeight;

    public ResizeHeightAnimation(View view, int height) {
        mView = view;
        mHeight = height;
        // This is read once, so a view that is not laid out yet starts from 0.
        mStartHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With start 0, target 250 and time 0.5, the height becomes 125.
        int offset = (int)((this.mHeight - this.mStartHeight) * interpolatedTime);
        mView.getLayoutParams().height = this.mStartHeight + offset;
        mView.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    /**
     * Returning true tells the animation framework that the view's bounds change while this runs.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
