/*
 * Moves a view vertically from its Y at construction to a target Y by setting the view's Y on each
 * animation frame.
 */
package com.ixrovex.universalnews.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class RepositionYAnimation extends Animation {
    private View mView;
    private float mStartPosition;
    private float mPosition;

    public RepositionYAnimation(View view, float position) {
        mView = view;
        mPosition = position;
        mStartPosition = view.getY();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The offset is cut to whole pixels: start 100, target 300 and time 0.5 give offset 100,
        // so Y becomes 200.
        int offset = (int)((this.mPosition - this.mStartPosition) * interpolatedTime);

        mView.setY(this.mStartPosition + offset);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
