/*
 * Stores the page position and offset it is given, then redraws. onDraw turns these into an
 * indicator under the current tab, interpolated toward the next tab. Indicator colours come from a
 * custom colorizer when one is set, else from the built-in one. Either colour setter replaces a
 * built-in array and drops the custom colorizer. Dividers always use the built-in colours.
 */
package com.ixrovex.universalnews.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs of SlidingTabLayout: it draws a bottom border, an indicator under the selected tab (sliding between
 * tabs while the pager scrolls, its colour blending between theirs) and dividers between tabs.
 */
class SlidingTabStrip extends LinearLayout {
    private static final int BORDER_DP = 1;
    private static final int INDICATOR_DP = 3;
    private static final int DIVIDER_DP = 1;
    /**
     * Fraction of the strip height that each divider spans, centred vertically.
     */
    private static final float DIVIDER_HEIGHT = 0.5f;

    private final Paint borderPaint = new Paint();
    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private final float density;
    private int selectedPosition;
    private float selectionOffset;
    private SlidingTabLayout.TabColorizer customTabColorizer;
    private final SimpleTabColorizer defaultTabColorizer = new SimpleTabColorizer();

    SlidingTabStrip(Context context) {
        super(context);
        // A LinearLayout skips onDraw by default; this turns it on so the border and indicator get
        // drawn.
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        borderPaint.setColor(Color.argb(0x26, 0, 0, 0));
        dividerPaint.setStrokeWidth(DIVIDER_DP * density);
        defaultTabColorizer.indicatorColors = new int[]{0xFF33B5E5};
        defaultTabColorizer.dividerColors = new int[]{Color.argb(0x20, 0, 0, 0)};
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer colorizer) {
        customTabColorizer = colorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        customTabColorizer = null;
        defaultTabColorizer.indicatorColors = colors;
        invalidate();
    }

    void setDividerColors(int... colors) {
        customTabColorizer = null;
        defaultTabColorizer.dividerColors = colors;
        invalidate();
    }

    /**
     * positionOffset is how far from 0 to 1 the indicator has moved toward the tab after position.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();
        SlidingTabLayout.TabColorizer colorizer = customTabColorizer != null ? customTabColorizer : defaultTabColorizer;
        // Draws no indicator while there are no tabs or the stored position is past the last one.
        if (childCount > 0 && selectedPosition < childCount) {
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            int color = colorizer.getIndicatorColor(selectedPosition);
            // Example: offset 0.25 between a tab spanning 0–100 and one spanning 100–220 gives
            // left = 0.25*100 + 0.75*0 = 25 and right = 0.25*220 + 0.75*100 = 130.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                int nextColor = colorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // blend weights its first colour by the ratio, so the next tab's colour grows
                    // as the offset rises.
                    color = blend(nextColor, color, selectionOffset);
                }
                View next = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - INDICATOR_DP * density, right, height, indicatorPaint);
        }
        canvas.drawRect(0, height - BORDER_DP * density, getWidth(), height, borderPaint);
        // Example: with the 0.5 fraction and a 48-pixel strip, each divider is 24 pixels tall and
        // starts 12 pixels down.
        int dividerHeight = (int) (Math.min(Math.max(0f, DIVIDER_HEIGHT), 1f) * height);
        int separatorTop = (height - dividerHeight) / 2;
        // Draws one divider at the right edge of each tab except the last.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(defaultTabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeight, dividerPaint);
        }
    }

    private static int blend(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        // Color.rgb gives an opaque result, so any alpha in the two colours is dropped.
        return Color.rgb((int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
                (int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
                (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public int getIndicatorColor(int position) {
            // Positions past the array wrap around, so with three colours tab 4 takes colour 1,
            // and a single colour serves all tabs. The array must be non-empty, or the modulo
            // throws ArithmeticException.
            return indicatorColors[position % indicatorColors.length];
        }

        int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }
    }
}
