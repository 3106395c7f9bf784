/*
 * A ViewPager with a single flag that, when set, disables it outright. Horizontal scroll checks
 * and both touch hooks then return false without calling ViewPager. When the flag is cleared,
 * every call goes to the superclass.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SelectivelyBoundedViewPager extends ViewPager {

	//--------------------------------------------------------------------------------------------
	//	VARIABLES
	//--------------------------------------------------------------------------------------------
	boolean mConsumeEdgeScroll = false;
	
	
	//--------------------------------------------------------------------------------------------
	//	CONSTRUCTORS
	//--------------------------------------------------------------------------------------------
	public SelectivelyBoundedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectivelyBoundedViewPager(Context context) {
		super(context);
	}

	public void setConsumeEdgeScroll(boolean flag) {
		mConsumeEdgeScroll = flag;
	}
	
	//--------------------------------------------------------------------------------------------
	//	OVERRIDES
	//--------------------------------------------------------------------------------------------
	@Override
	public boolean canScrollHorizontally(int direction) {
		// While the flag is set, a view that checks this before scrolling sees false in both
		// directions and treats the pager as having no room to move.
		boolean response = false;
		
		if(mConsumeEdgeScroll == true) {
			
		}
		else {
			response = super.canScrollHorizontally(direction);
		}
		
		return response;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean response = false;
		
		// Returning false here leaves every gesture to the child pages, so a drag never becomes a
		// page swipe.
		if(mConsumeEdgeScroll == true) {
			
		}
		else {
			response = super.onInterceptTouchEvent(event);
		}
		
		return response;
	}
	
	 @Override
    public boolean onTouchEvent(MotionEvent ev) {
	    	boolean response = false;
			
			// Events reaching the pager itself are reported unhandled, so after a down event the
			// rest of that gesture is not delivered here.
			if(mConsumeEdgeScroll == true) {
				
			}
			else {
				response = super.onTouchEvent(ev);
			}
			
			return response;
    
	 }
}
