/*
 * A WebView that, when its flag is set, asks its ancestors to stop intercepting touches, so a
 * scrolling parent does not take over gestures meant for the page. The request is made on each
 * touch event that carries pointer id 0 and whenever the WebView overscrolls. The flag is set
 * through disallowInterceptTouchEvent. Touch handling always ends in WebView's own onTouchEvent.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchOverrideWebView extends WebView {

	//--------------------------------------------------------------------------------------------
	//	VARIABLES
	//--------------------------------------------------------------------------------------------
	boolean mDisallowInterceptTouchEvent;
	
	//--------------------------------------------------------------------------------------------
	//	CONSTRUCTORS
	//--------------------------------------------------------------------------------------------
	public TouchOverrideWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchOverrideWebView(Context context) {
		super(context);
	}
	
	public TouchOverrideWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	//--------------------------------------------------------------------------------------------
	//	METHODS
	//--------------------------------------------------------------------------------------------
	public void disallowInterceptTouchEvent(boolean disallow) {
		mDisallowInterceptTouchEvent = disallow;
	}
	
	//--------------------------------------------------------------------------------------------
	//	OVERRIDE METHODS
	//--------------------------------------------------------------------------------------------
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		
		if(mDisallowInterceptTouchEvent) {
			// Overscroll means the content has reached an edge; repeating the request here keeps
			// the parent from claiming the gesture at that point.
			requestDisallowInterceptTouchEvent(true);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The request is repeated for each event because ancestors reset the disallow state at the
		// start of every new gesture.
		if (mDisallowInterceptTouchEvent) {
			
            // inform the root view that don't intercept the touch events
            int id = 0;
            // findPointerIndex returns -1 when no pointer with id 0 is in the event, and the
            // request is then skipped.
            if(MotionEventCompat.findPointerIndex(ev, id) == -1) {
            	// have no pointer to requestDisallowInterceptTouchEvent
            	return super.onTouchEvent(ev);
            }
            // each time when there is MotionEvent
            // need to request DisallowInterceptTouchEvent
            requestDisallowInterceptTouchEvent(true);
        }
		
		return super.onTouchEvent(ev);
	}
}
