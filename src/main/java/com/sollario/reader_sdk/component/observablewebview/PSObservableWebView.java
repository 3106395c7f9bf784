/*
 * Extends WebView so it reports scroll changes, over-scrolls and horizontal scroll-range
 * recalculations to optional callbacks. It can also swallow all touch input or pin the vertical
 * position at the top. Each time the horizontal range is computed, either by the framework or
 * through forceCalculate, the result is cached in mScrollWidth and handed to the recalculation
 * callback. getCurrentPage divides the current horizontal offset by that cached width, so it only
 * gives a useful page index after a range computation has run.
 */
package com.sollario.reader_sdk.component.observablewebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class PSObservableWebView extends WebView
{

    /**
     * Last value returned by computeHorizontalScrollRange; it stays 0 until the first computation.
     */
    private int mScrollWidth;

    private OnOverScrolledCallback mOnOverScrolledCallback;
    private OnScrollChangedCallback mOnScrollChangedCallback;
    private OnRecalculatedScroll mOnRecalculatedScrollCallback;
    private boolean shouldBlockTouch = false;
    private boolean disableVerticalScroll = false;

    public PSObservableWebView(final Context context) {

        super(context);
    }

    public PSObservableWebView(final Context context, final AttributeSet attrs) {

        super(context, attrs);
    }

    public PSObservableWebView(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);
    }

    @Override
    protected int computeHorizontalScrollRange()
    {
        // Caches the width before notifying, so a callback that calls getScrollWidth or
        // getCurrentPage sees the new value.
        mScrollWidth = super.computeHorizontalScrollRange();

        if(mOnRecalculatedScrollCallback!=null)
        {
            mOnRecalculatedScrollCallback.calculatedScroll(mScrollWidth);
        }

        return mScrollWidth;
    }


    /**
     * Lets callers refresh the cached width and fire the recalculation callback on demand, without
     * waiting for the framework to ask.
     */
    public void forceCalculate(){
        computeHorizontalScrollRange();
    }


    public int getCurrentPage()
    {
        // Rounds up: with width 1000, scrollX 1500 gives ceil(1.5) = 2, scrollX 1000 gives 1 and
        // scrollX 0 gives 0. With a cached width of 0, the double division yields NaN or infinity,
        // which the cast turns into 0 or Integer.MAX_VALUE.
        return (int)Math.ceil(getScrollX() / (double)getScrollWidth());
    }

    public OnRecalculatedScroll getOnRecalculatedScrollCallback()
    {
        return mOnRecalculatedScrollCallback;
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {

        return mOnScrollChangedCallback;
    }

    public int getScrollWidth()
    {
        return mScrollWidth;
    }

    @Override
    protected void onOverScrolled(final int scrollX, final int scrollY, final boolean clampedX, final boolean clampedY)
    {
        // pin the vertical position to the top while vertical scrolling is disabled
        super.onOverScrolled(scrollX, disableVerticalScroll ? 0 : scrollY, clampedX, clampedY);
        // The callback receives the unpinned scrollY, even when the view itself was told 0.
        if (mOnOverScrolledCallback != null) mOnOverScrolledCallback.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        // Returning true marks the event as consumed, so the WebView neither scrolls nor reacts to
        // taps while blocking is on.
        if (shouldBlockTouch){
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Only takes effect through onOverScrolled; onScrollChanged still reports whatever offsets the
     * view reaches.
     */
    public void setDisableVerticalScroll(boolean disable){
        disableVerticalScroll=disable;
    }

    public void setOnOverScrolledCallback(final OnOverScrolledCallback onOverScrolledCallback) {

        mOnOverScrolledCallback = onOverScrolledCallback;
    }

    public void setOnRecalculatedScrollCallback(OnRecalculatedScroll callback)
    {
        mOnRecalculatedScrollCallback = callback;
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {

        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public void setShouldBlockTouch(boolean shouldBlockTouch) {
        this.shouldBlockTouch = shouldBlockTouch;
    }

    public boolean shouldBlockTouch() {
        return shouldBlockTouch;
    }

    public interface OnScrollChangedCallback {

        void onScroll(int l, int t, int oldl, int oldt);
    }

    public interface OnOverScrolledCallback {

        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    public interface OnRecalculatedScroll {

        void calculatedScroll(int width);
    }
}
