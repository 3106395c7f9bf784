/*
 * Pulses a placeholder page's alpha between 1 and 0.6 until it is stopped, and keeps an expanded
 * flag for its owner. The animator is created once and reused, so repeated start calls neither
 * stack animators nor restart one that is already running.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The page shown while an article loads: it pulses until the article comes. */
public class CurtainViewHolder extends RecyclerView.ViewHolder {

    private ObjectAnimator animator;
    private boolean expanded;

    public CurtainViewHolder(View itemView) {
        super(itemView);
    }

    public void startAnimation() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(itemView, View.ALPHA, 1f, 0.6f);
            animator.setDuration(700);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        // Cancelling can leave the view mid-pulse, for example at alpha 0.8, so full opacity is
        // restored explicitly. This also runs when the animation never started.
        itemView.setAlpha(1f);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
