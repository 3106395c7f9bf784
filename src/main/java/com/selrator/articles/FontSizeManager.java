/*
 * Reads the stored adjustment on construction and copies it into GlobalFontAdjustmentSpan's static
 * field, so text built afterwards uses it. onFontSizeChanged saves a new value and passes it to
 * the span with the view to update. With nothing stored, the adjustment is 0.
 */
package com.selrator.articles;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.evrerel.text.GlobalFontAdjustmentSpan;

/**
 * Keeps the reader's text size adjustment: stored in the default preferences and applied to the
 * article text through GlobalFontAdjustmentSpan.
 */
public class FontSizeManager {

    private static final String PREF_FONT_SIZE_ADJUSTMENT = "prefArticleTextSize";

    private final Context context;

    /**
     * Each new instance overwrites the span's global value with the stored one.
     */
    public FontSizeManager(Context context) {
        this.context = context.getApplicationContext();
        GlobalFontAdjustmentSpan.fontSizeAdjustment = getFontSizeAdjustment();
    }

    /**
     * Reads preferences on each call; there is no cached copy.
     */
    public int getFontSizeAdjustment() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_FONT_SIZE_ADJUSTMENT, 0);
    }

    public void onFontSizeChanged(int adjustment, View contentView) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_FONT_SIZE_ADJUSTMENT, adjustment).apply();
        GlobalFontAdjustmentSpan.onTextSizeChanged(adjustment, contentView);
    }
}
