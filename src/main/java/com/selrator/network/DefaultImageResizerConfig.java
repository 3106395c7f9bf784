/*
 * Supplies image-resizer settings from the application's AppConfig. Host, key and WordPress mode
 * are read from it on every call. The target width and height come from the screen config closest
 * to the device, which is looked up once and then cached. When no AppConfig is available, both
 * dimensions fall back to 1000.
 */
package com.selrator.network;

import android.content.Context;

import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.config.ImageConfig;
import com.evrerel.android.commons.config.BaseConfig;

public class DefaultImageResizerConfig implements ImageResizerProxy.ImageRewriterConfig {

    private static final int DEFAULT_SIZE = 1000;

    private final Context context;
    private ImageConfig closestScreenConfig;

    public DefaultImageResizerConfig(Context context) {
        // Keeps the application context, which getAppConfig casts to IMainApp, so the application
        // class must implement that interface.
        this.context = context.getApplicationContext();
    }


    @Override
    public int getHeight() {
        ImageConfig imageServiceConfig = getImageServiceConfig();
        return ((imageServiceConfig != null) ? imageServiceConfig.imgHeight : DEFAULT_SIZE);
    }

    @Override
    public String getHost() {
        return getAppConfig().getImageServiceUrl();
    }

    @Override
    public String getKey() {
        return getAppConfig().getImageServiceKey();
    }

    @Override
    public boolean getIsWordPress() {
        return getAppConfig().isWordPress();
    }

    @Override
    public int getWidth() {
        ImageConfig imageServiceConfig = getImageServiceConfig();
        return ((imageServiceConfig != null) ? imageServiceConfig.imgWidth : DEFAULT_SIZE);
    }

    @Override
    public String getUserAgent() {
        return "Classic/4.0 CustomUserAgent";
    }


    ImageConfig getImageServiceConfig() {
        // The result is cached only once it is non-null, so a missing AppConfig or screen config
        // is looked up again on later calls.
        if (closestScreenConfig == null) {
            AppConfig appConfig = getAppConfig();
            if (appConfig != null) {
                closestScreenConfig = appConfig.getClosestScreenConfig(context);
            }
        }
        return closestScreenConfig;
    }

    AppConfig getAppConfig() {
        BaseConfig baseConfig = ((IMainApp) context).getConfigManager().getAppConfig();

        // A config of any other type counts as absent, which makes the size getters use
        // DEFAULT_SIZE.
        if (baseConfig instanceof AppConfig) {
            return (AppConfig) baseConfig;
        } else {
            return null;
        }
    }
}
