/*
 * Callback that receives a scroll view's new and previous scroll offsets.
 */
package com.ixrovex.universalnews.customviews;

public interface ScrollViewListener {

	void onScrollChanged(ScrollChangedScrollView scrollView,
		int x, int y, int oldx, int oldy);

}
