/*
 * Supplies app configuration: the sync config is parsed from a bundled raw resource on first
 * request and then kept in a field, the other shown config getters return null, and subclasses
 * must provide the app config.
 */
package com.selrator.config;

import android.content.Context;

import com.selrator.maincontroller.R;
import com.evrerel.android.commons.config.BaseConfig;

public abstract class DefaultConfigManager implements IConfigManager {
    private SyncConfig syncConfig;

    public SyncConfig getSyncConfig(Context context) {
        // Only the first call's Context is used for parsing; later calls return the stored object
        // without parsing again.
        if (syncConfig == null) {
            syncConfig = SyncConfig.Companion.parse(context, R.raw.mc_sync_config);
        }
        return syncConfig;
    }

    @Override
    public SettingsConfig getSettingsConfig() {
        return null;
    }

    @Override
    public SiteServiceConfig getSiteServiceConfig() {
        return null;
    }

    @Override
    public BaseConfig getYourNewsTopicsConfig() {
        return null;
    }

    @Override
    public SiteServiceConfig getSectionsMenuConfig() {
        return null;
    }

    @Override
    public SiteServiceConfig getSectionsBarConfig() {
        return null;
    }

    @Override
    public abstract AppConfig getAppConfig();
}
