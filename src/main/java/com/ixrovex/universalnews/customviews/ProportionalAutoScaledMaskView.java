/*
 * A FrameLayout that sizes itself from the display rather than from its parent. On each measure it
 * reads the default display's metrics and, unless the proportion override is on, takes the full
 * screen width and a fraction of the screen height. It then forces every child to exactly its
 * measured size. getCollapsedHeight returns that same height as a float, using the metrics last
 * filled during measurement.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class ProportionalAutoScaledMaskView extends FrameLayout {

	//--------------------------------------------------------------------------------------------
	//	VARIABLES
	//--------------------------------------------------------------------------------------------
	private boolean overrideProportion = false;
	/**
	 * The default fraction is about one third; on a 1920-pixel-high display the height becomes
	 * (int)(1920 * 0.33333334) = 640.
	 */
	private float mScaleRatio = .33333334F;
	
	private DisplayMetrics mMetrics;
	
	
	//--------------------------------------------------------------------------------------------
	//	CONSTRUCTORS
	//--------------------------------------------------------------------------------------------
	public ProportionalAutoScaledMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The metrics start at zero, so getCollapsedHeight returns 0 until the first onMeasure
		// fills them.
		mMetrics = new DisplayMetrics();
	}
	
	
	//--------------------------------------------------------------------------------------------
	//	METHODS
	//--------------------------------------------------------------------------------------------
	public float getCollapsedHeight() {
		return mMetrics.heightPixels * mScaleRatio;
	}
	
	
	//--------------------------------------------------------------------------------------------
	//	EVENT HANDLING
	//--------------------------------------------------------------------------------------------
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Get device display metrics
		WindowManager wm = null;
		Display d = null;
		wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		d = wm.getDefaultDisplay();
		d.getMetrics(mMetrics);
		
		// With the override set, the size FrameLayout measured from the parent's specs is kept.
		if(overrideProportion == false) {
			setMeasuredDimension(mMetrics.widthPixels, (int)(mMetrics.heightPixels * mScaleRatio)); 
		}
		
		// Children always fill the measured size exactly
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			
			View childView = getChildAt(i); 
			// EXACTLY specs make each child match the final size, whichever branch chose it.
			childView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)); 
		}
	}
	
	//--------------------------------------------------------------------------------------------
	//	GETTERS AND SETTERS
	//--------------------------------------------------------------------------------------------
	public void setOverrideProportion(boolean overrideProportion) {
		this.overrideProportion = overrideProportion;
	}
	
	public void setScaleRatio(float ratio) {
		mScaleRatio = ratio;
	}
}
