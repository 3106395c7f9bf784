/*
 * Provides a CoordinatorLayout behaviour for the floating button. It keeps the button sitting just
 * above the footer container and hides it on downward scrolling, then shows it again on upward
 * scrolling. The shared isAnimated flag, toggled by the inner listener, drops hide or show
 * requests while an animation is running.
 */
package com.selrator.articles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.selrator.maincontroller.R;

public class FabBehavior extends CoordinatorLayout.Behavior {

    /**
     * True between an animation's start and its end or cancel, which keeps animations from
     * overlapping.
     */
    private boolean isAnimated;

    public FabBehavior() {
        super();
    }

    public FabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void hide(View v) {
        if (isAnimated) return;
        ArticleUtils.hideFab(v, new AnimatorListener());
    }

    private void show(View v) {
        if (isAnimated) return;
        ArticleUtils.showFab(v, new AnimatorListener());
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency.getId() == R.id.footer_container;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency.getId() == R.id.footer_container) {
            // Pins the button's bottom edge to the footer's top edge whenever the footer moves.
            child.setY(dependency.getY() - child.getHeight());
            return true;
        }
        return false;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Positive consumed dy means content scrolled toward its end, so the button hides; zero
        // changes nothing.
        if (dyConsumed > 0) {
            hide(child);
        } else if (dyConsumed < 0) {
            show(child);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Accepts every nested scroll, on either axis, so onNestedScroll always receives the
        // events.
        return true;
    }


    private class AnimatorListener implements ViewPropertyAnimatorListener {

        @Override
        public void onAnimationStart(View view) {
            isAnimated = true;
        }

        @Override
        public void onAnimationEnd(View view) {
            isAnimated = false;
        }

        @Override
        public void onAnimationCancel(View view) {
            isAnimated = false;
        }
    }
}
