package com.selrator;

import android.content.Context;

import com.evrerel.flagship.features.sections.model.ScreenSize;

/**
 * Tells which size bucket the screen falls in.
 */
public interface ScreenSizeManager {

    ScreenSize getScreenSize(Context context);
}
