/*
 * Registers four config types with the shared ConfigManager singleton, loads them, and serves
 * typed getters that cast whatever the manager holds for each type. The constructor calls
 * loadConfigs, which loads CONFIG first because the other three models take their remote URLs from
 * getAppConfig(). Each loadConfig builds a model pairing a config class, a bundled raw resource
 * and a remote location, registers it, and then asks for the remote copy followed by the local
 * one. The offline settings getter always returns null.
 */
package com.dorbeza.content;

import android.content.Context;

import com.dorbeza.R;
import com.dorbeza.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.selrator.config.SettingsConfig;
import com.selrator.config.SiteServiceConfig;
import com.selrator.config.YourNewsTopicsConfig;
import com.evrerel.android.commons.config.BaseConfig;
import com.evrerel.android.commons.config.ConfigManager;
import com.evrerel.android.commons.config.Constants;

public class LatConfigManager extends DefaultConfigManager {
    /**
     * Holds the singleton from ConfigManager.instance(), so every getter reads state shared with
     * any other user of that instance.
     */
    private ConfigManager configManager;

    public LatConfigManager(Context context) {
        configManager = ConfigManager.instance();
        loadConfigs(context);
    }

    @Override
    public AppConfig getAppConfig() {
        return (AppConfig) configManager.getConfigOfType(Constants.ConfigType.CONFIG);
    }

    @Override
    public SiteServiceConfig getSectionsBarConfig() {
        return (SiteServiceConfig) configManager.getConfigOfType(Constants.ConfigType.SECTIONS_BAR_CONFIG);
    }

    @Override
    public SiteServiceConfig getSectionsMenuConfig() {
        return (SiteServiceConfig) configManager.getConfigOfType(Constants.ConfigType.SECTIONS_MENU_CONFIG);
    }

    @Override
    public SettingsConfig getOfflineSettingsConfig() {
        return null;
    }

    /**
     * The value is cast to YourNewsTopicsConfig before being returned as BaseConfig, so a stored
     * value of another type fails here.
     */
    @Override
    public BaseConfig getYourNewsTopicsConfig() {
        return (YourNewsTopicsConfig) configManager.getConfigOfType(Constants.ConfigType.YOUR_NEWS_TOPICS_CONFIG);
    }

    /**
     * Each branch reads the app config, so CONFIG must already be registered and loaded before any
     * other type is handled; types outside the four listed return without any registration.
     */
    private void loadConfig(Context context, Constants.ConfigType type) {
        ConfigManager.ConfigModel configModel = null;
        if (type == Constants.ConfigType.CONFIG) {
            configModel = new ConfigManager.ConfigModel(AppConfig.class, R.raw.config, context.getString(R.string.configRemoteLocation));
        } else if (type == Constants.ConfigType.SECTIONS_BAR_CONFIG) {
            // The V2 site-service URL wins whenever it is non-null; otherwise the older bar URL is
            // used.
            if (getAppConfig().getSiteServiceV2BarUrl() != null) {
                configModel = new ConfigManager.ConfigModel(SiteServiceConfig.class, R.raw.section_bar_config, getAppConfig().getSiteServiceV2BarUrl());
            } else {
                configModel = new ConfigManager.ConfigModel(SiteServiceConfig.class, R.raw.section_bar_config, getAppConfig().getSiteServiceBarUrl());
            }
        } else if (type == Constants.ConfigType.SECTIONS_MENU_CONFIG) {
            // The menu follows the same rule, falling back to the hosted menu URL when no V2 URL
            // is set.
            if (getAppConfig().getSiteServiceV2MenuUrl() != null) {
                configModel = new ConfigManager.ConfigModel(SiteServiceConfig.class, R.raw.section_menu_config, getAppConfig().getSiteServiceV2MenuUrl());
            } else {
                configModel = new ConfigManager.ConfigModel(SiteServiceConfig.class, R.raw.section_menu_config, getAppConfig().getHostedSiteServiceMenuUrl());
            }
        } else if (type == Constants.ConfigType.YOUR_NEWS_TOPICS_CONFIG) {
            // Without a topics URL, configModel stays null and is passed on to the manager as is.
            if (getAppConfig().getYourNewsTopicsUrl() != null) {
                configModel = new ConfigManager.ConfigModel(YourNewsTopicsConfig.class, R.raw.your_news_topics_config, getAppConfig().getYourNewsTopicsUrl());
            }
        } else {
            return;
        }

        // The model is registered before either load call, since the loads look the model up by
        // type.
        configManager.addConfigModel(type, configModel);
        configManager.loadRemoteConfig(context, type, true);
        configManager.loadLocalConfig(context, type);
    }

    /**
     * Order matters: CONFIG goes first because the three later calls read URLs from it.
     */
    public void loadConfigs(Context context) {
        loadConfig(context, Constants.ConfigType.CONFIG);
        loadConfig(context, Constants.ConfigType.SECTIONS_BAR_CONFIG);
        loadConfig(context, Constants.ConfigType.SECTIONS_MENU_CONFIG);
        loadConfig(context, Constants.ConfigType.YOUR_NEWS_TOPICS_CONFIG);
    }
}
