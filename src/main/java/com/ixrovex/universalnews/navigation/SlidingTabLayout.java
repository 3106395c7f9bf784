package com.ixrovex.universalnews.navigation;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.next.ct.R;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment} call
 * {@link #setViewPager(android.support.v4.view.ViewPager)} providing it the ViewPager this layout is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 * <p>
 * The views used as tabs can be customized by calling {@link #setCustomTabView(int, int)}, providing
 * the layout ID of your custom layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Padding of each default tab, in density-independent pixels, on all four sides.
     */
    private static final int TAB_VIEW_PADDING_DIPS = 16;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    //for overriding tab color
    private String mTitleToOverride;
    private int mColorToOverride;

    /**
     * Last target passed to a non-forced scroll; used to skip repeated scrolls to the same
     * position.
     */
    private int mLastScrollTo;
    /**
     * Tabs are centred against this width, not this view's own width.
     */
    private int mScreenWidth;

    private final SlidingTabStrip mTabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener already on the pager, which is why outside listeners go
            // through setOnPageChangeListener here.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }


    private void scrollToTab(int tabIndex, int positionOffset) {
        scrollToTab(tabIndex, positionOffset, false);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            // Ignore positions with no matching tab, for example before the strip is populated.
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            int selectedTitleWidth = (selectedTitle == null) ? 0 : selectedTitle.getWidth();
            View nextTitle = mTabStrip.getChildAt(position + 1);
            int nextTitleWidth = (nextTitle == null) ? 0 : nextTitle.getWidth();
            // move halfway between the centers of the current and next tab
            int extraOffset = (int) (0.5f * ((selectedTitleWidth + nextTitleWidth) * positionOffset));
            scrollToTab(position, extraOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the indicator. Only a page
            // change with no scrolling, such as a programmatic jump, needs the strip moved here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Drives the selected state used by the tab text colour selector.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);

                    break;
                }
            }
        }
    }

    /**
     * Requires a pager with an adapter. Each tab must provide a TextView, either the id given to
     * setCustomTabView or the tab view itself, or setting the title fails.
     */
    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            // A layout id of 0 means no custom layout, so the default TextView is used.
            if (mTabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip,
                        false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            tabTitleView.setText(adapter.getPageTitle(i));

            CharSequence title =  adapter.getPageTitle(i);
            // The colour override matches the exact title text and is applied only here, so it
            // must be set before setViewPager.
            if(mTitleToOverride != null && mTitleToOverride.contentEquals(title)){
                tabTitleView.setTextColor(mColorToOverride);
            }else{

                tabTitleView.setTextColor(getResources().getColorStateList(R.color.tab_text_color_selector));
            }

            tabView.setOnClickListener(tabClickListener);

            // No onPageSelected arrives for the page current at setup, so its tab is marked
            // selected here.
            if(i == mViewPager.getCurrentItem()){
                tabView.setSelected(true);
            }
            mTabStrip.addView(tabView);
        }
    }

    /**
     * Adds a filler after the last tab, half the screen minus half the last tab's width, so the
     * last tab can scroll to the centre. For example, a 1080 px screen with a 200 px tab gives
     * 440. Any earlier filler is removed first so fillers never pile up.
     */
    private void updateScreenWidth(){
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;

        View tabFiller = findViewById(R.id.tabFiller);
        if(tabFiller!=null){
            mTabStrip.removeView(tabFiller);
        }

        // With no tabs, getChildAt(-1) returns null and no filler is added. Before layout the last
        // tab's width is 0, so the filler is half the screen.
        View lastChild = mTabStrip.getChildAt(mTabStrip.getChildCount()-1);
        if(lastChild!=null) {

            int lastChildWidth = lastChild.getWidth();
            int calcWidth = (mScreenWidth / 2) - (lastChildWidth / 2);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(calcWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(getContext());
            imageView.setId(R.id.tabFiller);

            mTabStrip.addView(imageView, params);

            if(mViewPager != null) {
                scrollToTab(mViewPager.getCurrentItem(), 0);
            }
        }
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab view is not set via
     * {@link #setCustomTabView(int, int)}.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        // Converts dips to pixels, for example 16 at density 2.0 gives 32 px.
        final int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /**
     * @param colorizer the tab colorizer
     */
    public void setCustomTabColorizer(TabColorizer colorizer) {
        mTabStrip.setCustomTabColorizer(colorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Sets the colors to be used for tab dividers. These colors are treated as a circular array.
     * Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
     * that the layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Set the custom layout to be inflated for the tab views.
     *
     * @param layoutResId Layout id to be inflated
     * @param textViewId id of the {@link TextView} in the inflated view
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Supplies the indicator colour for each selected position.
     */
    public static interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);
    }

    public void setTabTitleColorOverride(String title, int color){
        mTitleToOverride = title;
        mColorToOverride = color;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateScreenWidth();

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // New widths are only known after the next layout, so the width is recalculated on the
        // next global layout, and the listener removes itself so this runs once.
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateScreenWidth();
                observer.removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Scrolls so the tab's centre, shifted by positionOffset, sits at the screen centre. For
     * example, left 300, width 200 and screen 1080 give 300 - 540 + 100 = -140, which the scroll
     * view clamps to 0. Tabs not yet measured are skipped.
     */
    public void scrollToTab(int tabIndex, int positionOffset, boolean forceScroll) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        if ((tabStripChildCount == 0) || (tabIndex < 0) || (tabIndex >= tabStripChildCount)) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null && selectedChild.getMeasuredWidth()!=0) {
            int targetScrollX = selectedChild.getLeft() + positionOffset - mScreenWidth/2 + selectedChild.getWidth()/2;

            //only scroll if the target position changed
            if(targetScrollX != mLastScrollTo) {
                // A smooth scroll does not update mLastScrollTo, so a later non-forced scroll to
                // the same target still runs.
                if (forceScroll) {
                    smoothScrollTo(targetScrollX, 0);
                } else {
                    //scroll to the target
                    scrollTo(targetScrollX, 0);
                    mLastScrollTo = targetScrollX;
                }
            }
        }
    }


}
