/*
 * Registers the app config and the sections-bar config with the shared ConfigManager when
 * constructed, then reads each back by its type and casts it to its class. The order matters: the
 * app config is loaded first because the sections-bar URL is taken from it. WapoSDK.sApplication
 * must already be set when the constructor runs, because the constructor reads a string resource
 * through it. There is no offline settings config.
 */
package com.evrerel.sdk;

import android.content.Context;

import com.selrator.config.DefaultConfigManager;
import com.selrator.config.SettingsConfig;
import com.selrator.config.SiteServiceConfig;
import com.evrerel.android.commons.config.ConfigManager;
import com.evrerel.android.commons.config.Constants;

/**
 * The SDK's configs: the app config (as WapoConfig) and the sections-bar config, registered and
 * loaded for the SDK's application at construction; the bar's URL comes from the app config.
 */
public class WapoConfigManager extends DefaultConfigManager {
    private final ConfigManager configManager = ConfigManager.instance();

    public WapoConfigManager() {
        Context context = WapoSDK.sApplication;
        loadConfig(context, Constants.ConfigType.CONFIG, new ConfigManager.ConfigModel(WapoConfig.class,
                R.raw.config, context.getString(R.string.configRemoteLocation)));
        WapoConfig config = getAppConfig();
        // The V2 bar URL wins whenever it is non-null; otherwise the older bar URL is used.
        loadConfig(context, Constants.ConfigType.SECTIONS_BAR_CONFIG, new ConfigManager.ConfigModel(SiteServiceConfig.class,
                R.raw.section_bar_config, config.getSiteServiceV2BarUrl() != null ? config.getSiteServiceV2BarUrl() : config.getSiteServiceBarUrl()));
    }

    /**
     * The model is added under its type before either load, then the remote and the local copy of
     * that type are requested.
     */
    private void loadConfig(Context context, Constants.ConfigType type, ConfigManager.ConfigModel model) {
        configManager.addConfigModel(type, model);
        configManager.loadRemoteConfig(context, type, true);
        configManager.loadLocalConfig(context, type);
    }

    @Override
    public WapoConfig getAppConfig() {
        // The cast holds because this type was registered with WapoConfig.class.
        return (WapoConfig) configManager.getConfigOfType(Constants.ConfigType.CONFIG);
    }

    @Override
    public SiteServiceConfig getSectionsBarConfig() {
        return (SiteServiceConfig) configManager.getConfigOfType(Constants.ConfigType.SECTIONS_BAR_CONFIG);
    }

    @Override
    public SettingsConfig getOfflineSettingsConfig() {
        // Callers always get null here.
        return null;
    }
}
