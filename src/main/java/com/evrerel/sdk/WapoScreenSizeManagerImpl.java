/*
 * Supplies the screen size by asking the app config, fetched from WapoApplication on every call,
 * for the size that fits the given context.
 */
package com.evrerel.sdk;

import android.content.Context;

import com.selrator.ScreenSizeManager;
import com.evrerel.flagship.features.sections.model.ScreenSize;

public final class WapoScreenSizeManagerImpl implements ScreenSizeManager {

    @Override
    public final ScreenSize getScreenSize(final Context context) {
        return WapoApplication.getAppConfig().getScreenSize(context);
    }
}
