package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A NestedScrollView that reports scroll changes to a listener and can pin its content at the top.
 * It can hand all touches to a TouchImageView, retries a pending scroll after layout, and tracks
 * whether a fling or touch is in progress.
 */
public class ScrollChangedScrollView extends NestedScrollView {
	
	//--------------------------------------------------------------------------------------------
	//	VARIABLES
	//--------------------------------------------------------------------------------------------
	// Listener
	private ScrollViewListener scrollViewListener = null;
	private Handler mHanlder;
	
	// Context
	private Context mContext;
	
	// Touch property variables
	private int mActivePointerId;
	private boolean mIsCurrentlyTouching;
	
	// Pending scroll position
	private int mPosition = 0;
	
	private boolean mAllowScroll = true;
	private boolean mScrollable = true;
	
	private boolean mIsScrolling;
	
	// Gesture views
	private TouchImageView mTouchImageView;
	
	// Detectors
	private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListener;
	private ScaleGestureDetector mScaleDetector;
	
	// Photo gallery boundaries
	private float mGalleryBoundaryTopY;
	private float mGalleryBoundaryBottomY;
	
	//--------------------------------------------------------------------------------------------
	//	CONSTRUCTORS
	//--------------------------------------------------------------------------------------------
	public ScrollChangedScrollView(Context context) {
		super(context);

		// Set context
		mContext = context;

		// Instantiate handler
		mHanlder = new Handler();
		
		// Create gesture detector
		mScaleDetector = new ScaleGestureDetector(context, mScaleListener);
	}
	
	public ScrollChangedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Set context
		mContext = context;

		// Instantiate handler
		mHanlder = new Handler();
		
		// Create gesture detector
		mScaleDetector = new ScaleGestureDetector(context, mScaleListener);
	}
	
	public ScrollChangedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Set context
		mContext = context;

		// Instantiate handler
		mHanlder = new Handler();
		
		// Create gesture detector
		mScaleDetector = new ScaleGestureDetector(context, mScaleListener);
	}
	
	
	//--------------------------------------------------------------------------------------------
	//	HELPERS
	//--------------------------------------------------------------------------------------------
	private void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = MotionEventCompat.getActionIndex(ev);
		final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
		
		if (pointerId == mActivePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			// The remaining pointer becomes active: if index 0 lifted, index 1 is chosen,
			// otherwise index 0.
			mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
		}
	}
	
	/**
	 * Scrolls, then checks again 10 ms later, until getScrollY equals the target or the retries
	 * run out. With 50 retries it gives up after about 500 ms. mPosition is cleared only on
	 * success.
	 */
	private void scrollToWithRetry(final int retryTimes, final int targetPos) {
		if (retryTimes > 0) {
			this.scrollTo(0, targetPos);
			mHanlder.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ScrollChangedScrollView.this.getScrollY() == targetPos) {
						mPosition = 0;
					} else {
						scrollToWithRetry(retryTimes - 1, targetPos);
					}
				}
			}, 10);
		}
	}
	
	//--------------------------------------------------------------------------------------------
	//	OVERRIDE METHODS
	//--------------------------------------------------------------------------------------------
	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public void requestLayout() {
		super.requestLayout();

		// mPosition stays set until a retry reaches it, so every layout request starts another
		// chain of attempts. A value of 0 or less means nothing is pending.
		if (mPosition > 0) {
			scrollToWithRetry(50, mPosition);
		}
	}

	//--------------------------------------------------------------------------------------------
	//	SETTERS
	//--------------------------------------------------------------------------------------------
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;

		// Instantiate handler
		mHanlder = new Handler();
	}
	
	public void setScaleListener(ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener) {
		mScaleListener = scaleListener;
		
		// The detector is rebuilt because its listener is fixed when it is constructed.
		mScaleDetector = new ScaleGestureDetector(mContext, mScaleListener);
	}
	
	public void setOverrideTouchImageView( TouchImageView touchImageView ) {
		mTouchImageView = touchImageView;
	}

	public void allowScroll(boolean allowScroll){
		mAllowScroll = allowScroll;
	}
	
	public void setPendingScroll(int position) {
		mPosition = position;
	}
	
	/**
	 * Use for fling gesture type to determine if scroll view is actively scrolling
	 */
	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		
		// Signal scroll view is currently scrolling
		mIsScrolling = true;
	}
	
	/**
	 * Use for determining if scroll view is scrolling
	 * 
	 * @return
	 * 		true if scrolling otherwise false
	 */
	public boolean isScrolling() {
		// Also true while a finger is down, even if the content is not moving.
		return (mIsScrolling || mIsCurrentlyTouching == true);
	}
	
	/** 
	 * Determines if scrolling of the entire activity content is enabled. This is
	 * used in cases where we want a touch dispatch behavior that should not scroll.
	 * 
	 * @param isEnabled
	 * 		flag indicating if scrolling should be enabled
	 */
	public void setScrollingEnabled(boolean isEnabled) {
		mScrollable = isEnabled;
	}
	
	public void setPhotoGalleryBoundaries(float top, float bottom) {
		mGalleryBoundaryTopY = top;
		mGalleryBoundaryBottomY = bottom;
	}
	
	//--------------------------------------------------------------------------------------------
	//	EVENT HANDLERS
	//--------------------------------------------------------------------------------------------
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isHandled = false;
		// With scrolling disabled or a touch image view set, nothing is intercepted and children
		// keep the events.
		if (mScrollable == true && mTouchImageView == null) {
			final int action = MotionEventCompat.getActionMasked(ev);
			switch (action) {
				case MotionEvent.ACTION_CANCEL: {
					final int pointerCount = MotionEventCompat.getPointerCount(ev);
					mActivePointerId = MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev));
					
					// Find the index of the active pointer and fetch its position
					final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
					// If the active pointer is not in the event, the cancel is intercepted here.
					if (pointerIndex > -1 && pointerIndex < pointerCount) {
						super.onInterceptTouchEvent( ev );
					}
					else {
						return true;
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN: {
					// For these actions super is consulted here and again below. When it would
					// intercept, only the pointer id is recorded and false is returned, so
					// children still get the gesture.
					if(super.onInterceptTouchEvent(ev) == true) {
						mActivePointerId = MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev));
						return false;
					}
					break; 
				}
				case MotionEvent.ACTION_POINTER_UP: {
					if(super.onInterceptTouchEvent(ev) == true) {
						onSecondaryPointerUp(ev);
						return false;
					} 
					break;
				}
				case MotionEvent.ACTION_DOWN: {
					if(super.onInterceptTouchEvent(ev) == true) {
						mActivePointerId = MotionEventCompat.getPointerId( ev, 0 );
						return false;
					}
					break;
				}
			}
			
			switch(ev.getAction()) {
				// On down we should handle it
				case MotionEvent.ACTION_DOWN: {
					// Cleared only in onTouchEvent on ACTION_UP or ACTION_CANCEL.
					mIsCurrentlyTouching = true;
					break;
				}
			}
			
			isHandled = super.onInterceptTouchEvent(ev);
		}
		
		return isHandled;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// While scrolling is disabled, the offset is forced back to 0 and the listener is not
		// notified.
		if (mScrollable == false) {
			// Keep the content pinned at the top
			super.setScrollY(0);
		}
		else {
			super.onScrollChanged(l, t, oldl, oldt);
			if (scrollViewListener != null) {
				scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
			}
			
			// If scroll small enough distance mark as not scrolling
			if (mIsScrolling && (Math.abs(t - oldt) < 2) ) {
				// A fling counts as finished once a frame moves less than 2 pixels, for example
				// t=500 and oldt=499.
				mIsScrolling = false;
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isHandedLocal = false;
		// A touch image view takes every touch. Scale detection, touching state and scrolling are
		// all skipped.
		if (mTouchImageView != null) {
			isHandedLocal = mTouchImageView.onTouchEvent(ev);
		}
		else {
			
			// Let the ScaleGestureDetector inspect events inside the gallery boundaries.
			if(ev.getY() > mGalleryBoundaryTopY && ev.getY() < mGalleryBoundaryBottomY) {
				// The bounds are strict. While both are still 0, no event reaches the scale
				// detector.
				mScaleDetector.onTouchEvent( ev );
			}
			switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					mIsCurrentlyTouching = false;
					break;
				}
			}
			
			// With scrolling disallowed, the event is still reported as consumed, so the gesture
			// keeps coming here without moving the content.
			isHandedLocal = true;
			if (mAllowScroll) {
				isHandedLocal = super.onTouchEvent( ev );
			}
		}
		return isHandedLocal;
	}
	
}
