package com.selrator.sync;

import android.content.Context;

import com.selrator.content.ContentManagerEnvironment;

/**
 * Manages sync settings for "Offline mode" support.
 * <p/>
 */
public class OfflineModeSyncSettings extends SyncSettings {

    private static final String TAG = "OfflineModeSyncSettings";

    public static final boolean D = false;

    public OfflineModeSyncSettings(final String prefFileName) {
        super(prefFileName);
    }

    /**
     * Sync is allowed on WiFi, or on any network when the WiFi-only preference is off. That
     * preference defaults to true when never stored.
     */
    private boolean canRunAccordingToSettings(final ContentManagerEnvironment environment, final Context context) {
        //check if we are on WiFi - or sync on WiFi-only feature is disabled
        // if we are not on WiFi - sync should not be done
        return (environment.isOnWiFi() || !isDownloadOnlyOnWifiEnabled(context));
    }

    /**
     * Background rules: offline reading must be on, the section must be ticked and the network
     * must pass the WiFi check. Images follow the prefetch preference.
     */
    private SyncSectionParams syncInBackground(final Context context, final String section,
                                               final ContentManagerEnvironment environment) {

        //check if offline reading is enabled - and section is chosen for offline reading
        // if not - do not sync
        if (!isOfflineReadingEnabled(context) || !isSectionEnabled(context, section)) {
            return SyncSectionParams.nothing();
        }

        if (!canRunAccordingToSettings(environment, context)) {
            return SyncSectionParams.nothing();
        }

        return SyncSectionParams.full(isPrefetchImagesAllowed(context));
    }

    /**
     * Foreground rules. With offline reading off, a ticked section still syncs its text, on any
     * network.
     */
    private SyncSectionParams syncInForeground(Context context, String section,
                                               ContentManagerEnvironment environment) {

        //check if offline reading is enabled - if so, apply the background rules
        if (isOfflineReadingEnabled(context)) {
            return syncInBackground(context, section, environment);
        }

        // if user has not enabled this section - do not sync
        if (!isSectionEnabled(context, section)) {
            return SyncSectionParams.nothing();
        }

        return SyncSectionParams.sectionTextOnly();
    }

    @Override
    public SyncSectionParams canSyncSection(final String section, final Context context,
                                            final ContentManagerEnvironment environment) {

        // A stored live-activity count of zero means no screen is showing, so the stricter
        // background rules apply.
        return getLiveActivityCount(context) == 0
                ? syncInBackground(context, section, environment)
                : syncInForeground(context, section, environment);

    }
}
