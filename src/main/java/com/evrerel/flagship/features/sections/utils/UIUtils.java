/*
 * Converts density-independent pixels to whole pixels, rounded to the nearest: 10 dp at density
 * 1.5 gives 15.
 */
package com.evrerel.flagship.features.sections.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public final class UIUtils {

    private UIUtils() {
    }

    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
