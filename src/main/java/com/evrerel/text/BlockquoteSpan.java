/*
 * Paints a block-quote bar in a paragraph's leading margin. The margin it reserves is the bar
 * width plus the gap, so with margin 16 and width 4 the text starts 20 pixels in and the bar fills
 * the first 4.
 */
package com.evrerel.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/** A block quote: a bar of the colour and width in the margin, the text after the gap. */
public class BlockquoteSpan implements LeadingMarginSpan {

    private final int color;
    private final int margin;
    private final int width;

    public BlockquoteSpan(int color, int margin, int width) {
        this.color = color;
        this.margin = margin;
        this.width = width;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return margin + width;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        Paint.Style style = p.getStyle();
        int oldColor = p.getColor();
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
        // dir is -1 in right-to-left paragraphs, so the bar runs from x toward the left. For
        // example, x 300 and width 4 give a bar from 300 to 296.
        c.drawRect(x, top, x + dir * width, bottom, p);
        // The paint is shared with the text drawing, so its style and colour are put back.
        p.setStyle(style);
        p.setColor(oldColor);
    }
}
