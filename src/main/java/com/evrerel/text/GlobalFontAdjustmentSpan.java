package com.evrerel.text;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales text by the reader's text size setting: every text carrying this span grows or shrinks by the factor of
 * the setting's step ({@link #fontSizeAdjustment}: -1 small, 0 as designed, 1 large, 2 extra large).
 */
public class GlobalFontAdjustmentSpan extends MetricAffectingSpan {

    /** The steps' factors, from the smallest step (MIN_ADJUSTMENT). */
    private static final float[] FACTORS = {0.85f, 1f, 1.2f, 1.4f};
    public static final int MIN_ADJUSTMENT = -1;
    public static final int MAX_ADJUSTMENT = MIN_ADJUSTMENT + FACTORS.length - 1;

    /** The reader's text size step. */
    public static int fontSizeAdjustment = 0;

    public static float factor(int adjustment) {
        int index = Math.max(0, Math.min(FACTORS.length - 1, adjustment - MIN_ADJUSTMENT));
        return FACTORS[index];
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTextSize(paint.getTextSize() * factor(fontSizeAdjustment));
    }

    /** Sets the step and lays out again the texts under the view that carry the span. */
    public static void onTextSizeChanged(int adjustment, View root) {
        fontSizeAdjustment = adjustment;
        relayout(root);
    }

    private static void relayout(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text instanceof Spanned
                    && ((Spanned) text).getSpans(0, text.length(), GlobalFontAdjustmentSpan.class).length > 0) {
                ((TextView) view).setText(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                relayout(group.getChildAt(i));
            }
        }
        view.requestLayout();
        view.invalidate();
    }
}
