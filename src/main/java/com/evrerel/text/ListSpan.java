package com.evrerel.text;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;

/** A list entry: its prefix (a bullet or a number) in the margin before the text. */
public class ListSpan implements LeadingMarginSpan {

    private final String prefix;
    /** Measures the margin: the default paint's text size taken as scaled pixels of the screen. */
    private final Paint paint = new Paint();

    public ListSpan(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, paint.getTextSize(),
                Resources.getSystem().getDisplayMetrics()));
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return Math.round(paint.measureText(prefix + "  ") * 1.5f);
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (first) {
            c.drawText(prefix, x, baseline, p);
        }
    }
}
