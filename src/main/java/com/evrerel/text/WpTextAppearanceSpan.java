/*
 * Reads a text appearance style once, in the constructor, and applies it to the paint whenever
 * text is measured or drawn. The face is chosen by the text style: the style's own font file for
 * bold, italic or bold italic, or else the regular file with the style synthesized. Files are read
 * through TypefaceCache. Only the colour depends on drawable state, and it can be replaced after
 * construction.
 */
package com.evrerel.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Text appearance from a style (the WPTextAppearance attributes): size, style, colour, letter spacing and the
 * font files of the regular, bold, italic and bold italic faces.
 */
public class WpTextAppearanceSpan extends MetricAffectingSpan {

    private final int textSize;
    private final int textStyle;
    private ColorStateList textColor;
    private final float letterSpacing;
    private final Typeface typeface;

    public WpTextAppearanceSpan(Context context, int styleRes) {
        TypedArray a = context.obtainStyledAttributes(styleRes, R.styleable.WPTextAppearance);
        try {
            // The size is -1 when the style has none. updateMeasureState skips sizes of zero or
            // less, so the paint keeps its own size.
            textSize = a.getDimensionPixelSize(R.styleable.WPTextAppearance_android_textSize, -1);
            textStyle = a.getInt(R.styleable.WPTextAppearance_android_textStyle, Typeface.NORMAL);
            textColor = a.getColorStateList(R.styleable.WPTextAppearance_android_textColor);
            letterSpacing = a.getFloat(R.styleable.WPTextAppearance_android_letterSpacing, 0f);
            int fontIndex;
            // Picks the font file attribute that matches the style; NORMAL and any other value use
            // the regular file.
            switch (textStyle) {
                case Typeface.BOLD:
                    fontIndex = R.styleable.WPTextAppearance_fontFileBold;
                    break;
                case Typeface.ITALIC:
                    fontIndex = R.styleable.WPTextAppearance_fontFileItalic;
                    break;
                case Typeface.BOLD_ITALIC:
                    fontIndex = R.styleable.WPTextAppearance_fontFileBoldItalic;
                    break;
                default:
                    fontIndex = R.styleable.WPTextAppearance_fontFile;
            }
            String fontFile = a.getString(fontIndex);
            boolean synthesize = false;
            // When the style has no file of its own, the regular file is used and the style is
            // synthesized, unless the style is NORMAL. For example, bold with no bold file gives
            // the regular face made bold by Typeface.create.
            if (fontFile == null) {
                fontFile = a.getString(R.styleable.WPTextAppearance_fontFile);
                synthesize = textStyle != Typeface.NORMAL;
            }
            // A null or empty file name makes getTypeface return null, which leads to the fallback
            // in updateMeasureState.
            Typeface face = TypefaceCache.getTypeface(context, fontFile);
            typeface = synthesize && face != null ? Typeface.create(face, textStyle) : face;
        } finally {
            // Done in finally, so the array is recycled even when reading an attribute throws.
            a.recycle();
        }
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Drawing applies the measuring state first, so the drawn text matches the size and face
        // it was measured with.
        updateMeasureState(paint);
        if (textColor != null) {
            // The colour comes from the paint's drawable state, or the list's default colour when
            // no state matches.
            paint.setColor(textColor.getColorForState(paint.drawableState, textColor.getDefaultColor()));
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
        // A letter spacing of 0 leaves the paint's own spacing as it is.
        if (letterSpacing != 0f) {
            paint.setLetterSpacing(letterSpacing);
        }
        if (typeface != null) {
            // the font file is the face of this style, or the regular face with the style applied
            paint.setTypeface(typeface);
        } else {
            // With no face of its own, the span keeps the paint's current family and only applies
            // the style; a null typeface counts as DEFAULT.
            Typeface current = paint.getTypeface();
            paint.setTypeface(Typeface.create(current == null ? Typeface.DEFAULT : current, textStyle));
        }
    }
}
