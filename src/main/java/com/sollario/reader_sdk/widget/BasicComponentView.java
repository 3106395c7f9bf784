/*
 * Base for reader views built from one layout resource. Every constructor ends in init, which
 * inflates getLayout() into this view and then calls initView. Both hooks therefore run before a
 * subclass's own constructor body and field initialisers. showView and hideView switch visibility,
 * with optional animations, and the lifecycle hooks do nothing here.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * A view of the reader made from a layout (getLayout): inflated into itself when made, set up by
 * initView, shown and hidden by showView and hideView.
 */
public abstract class BasicComponentView extends FrameLayout {

    /**
     * Set in init, so it is already available when initView runs.
     */
    protected Context mContext;
    protected View rootView;
    private Animation mHideAnimation;

    public BasicComponentView(Context context) {
        super(context);
        init(context);
    }

    public BasicComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BasicComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BasicComponentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected abstract int getLayout();

    protected void init(Context context) {
        mContext = context;
        // Because attachToRoot is true, rootView is this FrameLayout itself, and the layout's
        // children are added to it.
        rootView = LayoutInflater.from(context).inflate(getLayout(), this, true);
        initView();
    }

    protected void initView() {
    }

    /** Animation run on the animation target when shown (0: none). */
    protected int getShowAnimation() {
        return 0;
    }

    /** Animation run on the animation target before it is hidden (0: none). */
    protected int getHideAnimation() {
        return 0;
    }

    protected View getAnimationTarget() {
        return rootView;
    }

    public void showView() {
        // Clearing the pending hide means the end callback of a hide animation that is still
        // running ignores itself, so a show made during a hide is not undone.
        mHideAnimation = null;
        setVisibility(View.VISIBLE);
        View target = getAnimationTarget();
        if (target != null) {
            // Stops any animation still running on the target, such as a hide.
            target.clearAnimation();
        }
        if (getShowAnimation() != 0 && target != null) {
            target.startAnimation(AnimationUtils.loadAnimation(getContext(), getShowAnimation()));
        }
    }

    public void hideView() {
        View target = getAnimationTarget();
        // Without a hide animation or a target, the view goes at once.
        if (getHideAnimation() == 0 || target == null) {
            setVisibility(View.GONE);
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), getHideAnimation());
        mHideAnimation = animation;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation a) { }
            @Override public void onAnimationRepeat(Animation a) { }
            @Override public void onAnimationEnd(Animation a) {
                // Only the most recent hide may set GONE. A later showView clears the field and a
                // later hideView replaces it, so a stale callback does nothing.
                if (mHideAnimation == a) {
                    mHideAnimation = null;
                    setVisibility(View.GONE);
                }
            }
        });
        target.startAnimation(animation);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
