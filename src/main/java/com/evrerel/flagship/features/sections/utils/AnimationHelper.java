/*
 * Fades a view in or out over one second with an AlphaAnimation, switching its visibility between
 * GONE and VISIBLE and passing each animation callback on to an optional caller listener. The GONE
 * check at the start of each method turns a repeated call into a no-op. fadeIn only runs on a GONE
 * view, and fadeOut only on a view that is not GONE.
 */
package com.evrerel.flagship.features.sections.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationHelper {
  public static void fadeIn(final View view, final Animation.AnimationListener listener) {
    // Views that are VISIBLE or INVISIBLE are left alone, so fadeIn never animates an INVISIBLE
    // view.
    if (view.getVisibility() != View.GONE) return;
    Animation anim = new AlphaAnimation(0.0f, 1.0f);
    anim.setDuration(1000);
    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        // The view is made visible from the start callback, before the caller's listener is told
        // that the animation started.
        view.setVisibility(View.VISIBLE);
        if (listener != null) listener.onAnimationStart(animation);
      }

      @Override public void onAnimationEnd(Animation animation) {
        if (listener != null) listener.onAnimationEnd(animation);
      }

      @Override public void onAnimationRepeat(Animation animation) {
        if (listener != null) listener.onAnimationRepeat(animation);
      }
    });
    view.startAnimation(anim);
  }

  public static void fadeOut(final View view, final Animation.AnimationListener listener) {
    // A view that is INVISIBLE still runs the fade and ends up GONE.
    if (view.getVisibility() == View.GONE) return;
    Animation anim = new AlphaAnimation(1.0f, 0.0f);
    anim.setDuration(1000);
    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        if (listener != null) listener.onAnimationStart(animation);
      }

      @Override public void onAnimationEnd(Animation animation) {
        // GONE is set only after the fade ends, so the caller's onAnimationEnd sees the view
        // already hidden.
        view.setVisibility(View.GONE);
        if (listener != null) listener.onAnimationEnd(animation);
      }

      @Override public void onAnimationRepeat(Animation animation) {
        if (listener != null) listener.onAnimationRepeat(animation);
      }
    });
    view.startAnimation(anim);
  }
}
