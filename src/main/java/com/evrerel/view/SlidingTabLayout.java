/*
 * Builds one tab per ViewPager page in a horizontal strip and keeps the tabs in step with the
 * pager. setViewPager creates the tabs and registers pageListener. A tap on a tab changes the
 * pager's page, and the pager reports the new page to pageListener. select then marks the tab,
 * colours the titles through the text colorizer and has the strip draw its underline.
 * setCustomTabView must come before setViewPager, since tabs are only built there.
 */
package com.evrerel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of tabs for a ViewPager, one per page titled by the adapter's page title: tapping a tab shows its page,
 * the selected tab is underlined and coloured.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public interface TabTextColorizer {
        int getSelectedTextColor();

        int getUnSelectedTextColor();
    }

    private final Strip strip;
    private ViewPager viewPager;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private TabColorizer tabColorizer;
    private TabTextColorizer tabTextColorizer;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the scroll view's width, so the
        // equal-weight tabs share the full width when they fit.
        setFillViewport(true);
        strip = new Strip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabColorizer = colorizer;
        // Only the underline uses this colorizer, so redrawing the strip is enough.
        strip.invalidate();
    }

    public void setTabTextColorizer(TabTextColorizer colorizer) {
        tabTextColorizer = colorizer;
        if (viewPager != null) {
            // Reapplies the title colours to the current tabs at once.
            select(viewPager.getCurrentItem());
        }
    }

    /** Night mode: the strip on a dark background. */
    public void setNightMode(boolean nightMode) {
        setBackgroundColor(nightMode ? 0xFF121212 : 0x00000000);
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks the previous pager so it no longer moves this strip's selection.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        strip.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gets no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            TextView title;
            if (tabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, strip, false);
                // Null when the custom layout has no view with this id; that tab then keeps the
                // layout's own text.
                title = tab.findViewById(tabViewTextViewId);
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                title.setPadding(padding, padding, padding, padding);
                tab = title;
            }
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the page changes, the pager reports it to pageListener, which calls
                    // select.
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip's width.
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tab.setSelected(i == position);
            // With a custom layout the title is looked up by id; otherwise the tab is the TextView
            // itself.
            TextView title = tabViewTextViewId != 0 ? (TextView) tab.findViewById(tabViewTextViewId)
                    : (tab instanceof TextView ? (TextView) tab : null);
            if (title != null && tabTextColorizer != null) {
                title.setTextColor(i == position ? tabTextColorizer.getSelectedTextColor()
                        : tabTextColorizer.getUnSelectedTextColor());
            }
        }
        // Stored before the redraw so that onDraw underlines the new tab.
        strip.selected = position;
        strip.invalidate();
    }

    private class Strip extends LinearLayout {
        private final Paint paint = new Paint();
        int selected;

        Strip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw unless this is cleared, and the underline is drawn there.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // There is nothing to underline before any tab exists, e.g. after select(0) on a pager
            // with no pages.
            if (selected < 0 || selected >= getChildCount()) {
                return;
            }
            int color = tabColorizer == null ? 0xFF1565C0 : tabColorizer.getIndicatorColor(selected);
            // A colour whose alpha byte is 0 is fully transparent, so a colorizer can hide the
            // underline this way.
            if ((color >>> 24) == 0) {
                return;
            }
            View tab = getChildAt(selected);
            paint.setColor(color);
            float thickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            // A 3 dp bar along the strip's bottom edge, spanning the selected tab's left and
            // right.
            canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), paint);
        }
    }
}
