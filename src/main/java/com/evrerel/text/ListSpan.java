package com.evrerel.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/** A list entry: its prefix (a bullet or a number) in the margin before the text. */
public class ListSpan implements LeadingMarginSpan {

    private final String prefix;

    public ListSpan(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return Math.round(new Paint().measureText(prefix + "  ") * 1.5f);
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (first) {
            c.drawText(prefix, x, baseline, p);
        }
    }
}
