/*
 * Scales a TouchImageView evenly in X and Y between two scale factors. It sets the view's scale
 * properties directly on each frame rather than using the Transformation. Timing is fixed when the
 * animation is initialized: one second, a bounce curve, and the end state kept.
 */
package com.ixrovex.universalnews.animations;

import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;

import com.ixrovex.universalnews.customviews.TouchImageView;

public class ScaleBounceAnimation extends Animation {

    private final float mFromScale;
    private final float mToScale;
    private final TouchImageView mTouchImageView;


    public ScaleBounceAnimation(final TouchImageView touchImageView, float fromScale, float toScale) {
        super();

        this.mTouchImageView = touchImageView;
        this.mFromScale = fromScale;
        this.mToScale = toScale;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        applyTransformationNew(interpolatedTime, t);
    }

    protected void applyTransformationNew(float interpolatedTime, Transformation t) {
        if (mTouchImageView == null) {
            return;
        }

        // This is linear in the interpolated time: from 1 to 2 at time 0.25 gives 1.25, and the
        // bounce comes from the interpolator's output.
        final float scale = this.mFromScale + ((this.mToScale - this.mFromScale) * interpolatedTime);

        mTouchImageView.setScaleX(scale);
        mTouchImageView.setScaleY(scale);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // These run in initialize, so they override any duration, fill or interpolator a caller
        // set before the animation started.
        setDuration(1000);
        setFillAfter(true);

        setInterpolator(new BounceInterpolator());
    }

}
