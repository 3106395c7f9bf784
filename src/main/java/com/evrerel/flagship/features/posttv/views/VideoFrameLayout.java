/*
 * A FrameLayout whose touch interception depends on whether a click listener is attached: with
 * one, it takes every touch for itself; without one, it keeps its parent from intercepting once a
 * gesture begins and then uses the default FrameLayout interception.
 */
package com.evrerel.flagship.features.posttv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class VideoFrameLayout extends FrameLayout {

  public VideoFrameLayout(Context context) {
    super(context);
  }

  public VideoFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoFrameLayout(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning true sends the rest of the gesture to this view's own onTouchEvent, so children
    // get no touches while a click listener is set.
    if (hasOnClickListeners()) {
      return true;
    } else {
      if (getParent() != null) {
        // Action 0 is ACTION_DOWN. The parent is barred from intercepting on down for the rest of
        // the gesture.
        if (ev.getAction() == 0) {
          getParent().requestDisallowInterceptTouchEvent(true);
        }
      }
      return super.onInterceptTouchEvent(ev);
    }
  }

}
