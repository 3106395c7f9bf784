/*
 * Builds one styled text from a list of parts: parts sets the pieces, then format appends them in
 * order and lays spans for colour, bold, relative size, underline and taps over each piece's own
 * range. Part i takes styles[i], and every part beyond the last style reuses the last one, so a
 * single style covers the whole text. The parts stay set between calls, so the same parts can be
 * formatted again with other styles.
 */
package com.main.paywall;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

/**
 * Joins text parts into one styled text, each part with the style at its position (parts past the
 * last style take the last one).
 */
public class TextFormatter {

    /**
     * Hears taps on a part.
     */
    public interface ClickableSpanCallback {
        void onClick(View view);
    }

    /**
     * A part's look: its colour (0 or transparent: unchanged), bold, its size relative to the
     * text's (0: unchanged), underline, and what a tap on it does.
     */
    public static class TextStyle {
        /**
         * A value of 0 or Color.TRANSPARENT keeps the text's own colour; no colour span is added
         * for either.
         */
        final int color;
        final boolean bold;
        /**
         * Applied only when greater than 0; for example 1.5 draws the part at one and a half times
         * the surrounding text size.
         */
        final float relativeSize;
        final boolean underline;
        final ClickableSpanCallback callback;

        public TextStyle(int color, boolean bold, float relativeSize) {
            this(color, bold, relativeSize, false, null);
        }

        public TextStyle(int color, boolean bold, float relativeSize, boolean underline) {
            this(color, bold, relativeSize, underline, null);
        }

        public TextStyle(int color, boolean bold, float relativeSize, boolean underline, ClickableSpanCallback callback) {
            this.color = color;
            this.bold = bold;
            this.relativeSize = relativeSize;
            this.underline = underline;
            this.callback = callback;
        }
    }

    /**
     * Empty until parts is called, in which case format returns empty text.
     */
    private String[] parts = new String[0];

    public TextFormatter parts(String... parts) {
        this.parts = parts;
        return this;
    }

    public CharSequence format(TextStyle... styles) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // A null part counts as empty text, so it adds nothing and gets no spans.
            String part = parts[i] == null ? "" : parts[i];
            int start = builder.length();
            builder.append(part);
            int end = builder.length();
            if (styles.length == 0 || start == end) {
                continue;
            }
            // Example: with three parts and two styles, part 0 uses styles[0] and parts 1 and 2
            // both use styles[1].
            final TextStyle style = styles[Math.min(i, styles.length - 1)];
            if (style.color != 0 && style.color != Color.TRANSPARENT) {
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a part from taking on
                // that part's style.
                builder.setSpan(new ForegroundColorSpan(style.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (style.bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (style.relativeSize > 0) {
                builder.setSpan(new RelativeSizeSpan(style.relativeSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (style.underline) {
                builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (style.callback != null) {
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        style.callback.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        if (style.color != 0 && style.color != Color.TRANSPARENT) {
                            paint.setColor(style.color);
                        }
                        paint.setUnderlineText(style.underline);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
