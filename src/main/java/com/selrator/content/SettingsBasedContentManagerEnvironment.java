package com.selrator.content;

import android.content.Context;

import com.selrator.sync.SyncSettings;
import com.evrerel.android.commons.util.ReachabilityUtil;

/**
 * Network conditions as the user's sync settings allow them: syncing over cellular is allowed
 * unless the download-only-on-WiFi setting is on.
 */
public class SettingsBasedContentManagerEnvironment implements ContentManagerEnvironment {

    private final Context context;
    private final SyncSettings syncSettings;

    public SettingsBasedContentManagerEnvironment(Context context, SyncSettings syncSettings) {
        this.context = context.getApplicationContext();
        this.syncSettings = syncSettings;
    }

    @Override
    public boolean canSyncOnCellular() {
        return !syncSettings.isDownloadOnlyOnWifiEnabled(context);
    }

    @Override
    public boolean isOnWiFi() {
        return ReachabilityUtil.isOnWiFi(context);
    }
}
