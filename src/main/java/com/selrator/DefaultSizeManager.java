package com.selrator;

import android.content.Context;

import com.evrerel.flagship.features.sections.model.ScreenSize;

/**
 * Takes the screen size from the app config's screen size buckets.
 */
public class DefaultSizeManager implements ScreenSizeManager {

    @Override
    public ScreenSize getScreenSize(Context context) {
        return ((IMainApp) context.getApplicationContext()).getConfigManager().getAppConfig().getScreenSize(context);
    }
}
