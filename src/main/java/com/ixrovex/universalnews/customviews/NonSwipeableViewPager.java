/*
 * A ViewPager whose touch paging can be turned off with setSwipeable. While off, both touch hooks
 * return false, so drags are neither intercepted nor turned into page moves. While on, they defer
 * to ViewPager.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {

   private boolean isSwipeable = true;

   public NonSwipeableViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public NonSwipeableViewPager(Context context) {
      super(context);
   }

   public void setSwipeable(boolean isSwipeable) {
      this.isSwipeable = isSwipeable;
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      // When not swipeable, this returns the flag itself, which is false at that point.
      return this.isSwipeable ? super.onInterceptTouchEvent(event) : this.isSwipeable;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return this.isSwipeable ? super.onTouchEvent(event) : this.isSwipeable;
   }

}
