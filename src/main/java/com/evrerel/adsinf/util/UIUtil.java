/*
 * Answers layout questions from the context's resources: the device class, the orientation and the
 * screen size in dp.
 */
package com.evrerel.adsinf.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.evrerel.adsinf.R;

public final class UIUtil {

    private UIUtil() {
    }

    /** A phone per the resources (is_phone, false on tablet configurations). */
    public static boolean isPhone(Context context) {
        return context.getResources().getBoolean(R.bool.is_phone);
    }

    public static boolean isInPortrait(Context context) {
        // Any orientation other than landscape counts as portrait, including an undefined one.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The screen's width and height in dp. */
    public static Point screenSizeInDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Divides pixels by density and rounds: 1080 px at density 2.625 gives 411 dp, and 1920 px
        // gives 731 dp.
        return new Point(Math.round(metrics.widthPixels / metrics.density), Math.round(metrics.heightPixels / metrics.density));
    }
}
