package com.sollario.utilities;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Colour helpers for the "r,g,b" strings used in the reader's config and resources.
 */
public class ColourUtils {

    /**
     * Converts an "r,g,b" (or "r,g,b,a") string into a colour int; returns 0 when the string
     * cannot be read.
     */
    public static int convertRgbToColour(String rgb) {
        if (TextUtils.isEmpty(rgb)) return 0;
        try {
            String[] parts = rgb.trim().split(",");
            if (parts.length >= 3) {
                int r = Integer.parseInt(parts[0].trim());
                int g = Integer.parseInt(parts[1].trim());
                int b = Integer.parseInt(parts[2].trim());
                int a = 255;
                if (parts.length > 3) {
                    float alpha = Float.parseFloat(parts[3].trim());
                    a = alpha <= 1f ? Math.round(alpha * 255f) : Math.round(alpha);
                }
                return Color.argb(a, r, g, b);
            }
            return Color.parseColor(rgb.trim());
        } catch (Throwable t) {
            return 0;
        }
    }
}
