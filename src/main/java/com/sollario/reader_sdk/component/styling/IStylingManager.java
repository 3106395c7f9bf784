/*
 * Resolves colours and fonts by key and applies colours to views as text colour, background or
 * tint, with fallbacks for missing keys.
 */
package com.sollario.reader_sdk.component.styling;

import android.graphics.Typeface;
import android.view.View;

/**
 * The reader's colours and fonts by key (reader_primary, reader_text_primary, ...).
 */
public interface IStylingManager {
    int getColor(String key);

    int getColor(String key, int fallback);

    void applyTextColor(View view, String key);

    void applyTextColor(View view, String key, int fallback);

    void applyBackgroundColor(View view, String key);

    void applyBackgroundColor(View view, String key, int fallback);

    void applyImageTint(View view, String key);

    void applyImageTint(View view, String key, int fallback);

    /**
     * In PSStylingManager the state is tried as a key suffix before the plain key.
     */
    void applyImageTint(View view, String key, String state, int fallback);

    void setViewTint(View view, int colour);

    Typeface getFont(String name);

    Typeface getPrimaryFont();

    Typeface getSecondaryFont();
}
