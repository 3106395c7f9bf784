/*
 * Hands each part of the app its config: app, settings and offline settings, site service,
 * sections menu, sections bar and news topics.
 */
package com.selrator.config;

import com.evrerel.android.commons.config.BaseConfig;

/**
 * The configs the app runs on.
 */
public interface IConfigManager {

    AppConfig getAppConfig();

    SettingsConfig getSettingsConfig();

    SiteServiceConfig getSiteServiceConfig();

    BaseConfig getYourNewsTopicsConfig();

    SiteServiceConfig getSectionsMenuConfig();

    SiteServiceConfig getSectionsBarConfig();

    SettingsConfig getOfflineSettingsConfig();
}
