package com.evrerel.text;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales text by the reader's text size setting: every text carrying this span grows or shrinks by the same
 * factor, {@link #fontSizeAdjustment}.
 */
public class GlobalFontAdjustmentSpan extends MetricAffectingSpan {

    /** The text size factor of the reader's setting (1: as designed). */
    public static float fontSizeAdjustment = 1f;

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTextSize(paint.getTextSize() * fontSizeAdjustment);
    }

    /**
     * Sets the factor (a percentage when above 10, e.g. 120 for 1.2) and lays out again the texts under the view
     * that carry the span.
     */
    public static void onTextSizeChanged(float adjustment, View root) {
        fontSizeAdjustment = adjustment > 10f ? adjustment / 100f : adjustment;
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
