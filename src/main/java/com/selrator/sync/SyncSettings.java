/*
 * Stores sync state and the user's sync choices in SharedPreferences, and works out from them how
 * often and what to sync. Counters and timings (sync period, last download time, live activity
 * count) go to the private file named by prefFileName. The offline-reading toggles and per-section
 * flags go to the default shared preferences. A process-wide default instance must be registered
 * with setDefaultInstance before getDefaultInstance is called. Subclasses override canSyncSection
 * to turn the stored values into SyncSectionParams.
 */
package com.selrator.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selrator.content.ContentManagerEnvironment;
import com.evrerel.android.commons.util.ReachabilityUtil;

/**
 * Manages sync settings.
 * <p/>
 */
public class SyncSettings {

    private final String prefFileName; // name of shared prefennces

    // Preference keys
    public static final String PREF_SYNC_PERIOD = "SYNC_PERIOD";
    public static final String PREF_LAST_DOWNLOADED_TIME = "LAST_DOWNLOADED_TIME";
    public static final String PREF_ACTIVITY_COUNT = "LIVE_ACTIVITY_COUNT";

    public static final String PREF_ENABLE_OFFLINE_READING = "prefOfflineReading";
    public static final String PREF_OFFLINE_DOWNLOAD_ON_WIFI = "prefDownloadOnWifi";
    public static final String PREF_PREFETCH_IMAGES = "prefDownloadImages";
    public static final String PREF_OFFLINE_CACHE_SECTIONS = "prefCatOfflineSections";
    /**
     * Private key, read and written only through isDefaultsConfigured and setDefaultsConfigured.
     */
    private static final String PREF_DEFAULTS_SYNC_CONFIGURED = "prefDefaultsSyncConfigured";

    private static SyncSettings instance;

    public SyncSettings(final String prefFileName) {
        this.prefFileName = prefFileName;
    }

    public static SyncSettings getDefaultInstance() {
        if (instance != null) {
            return instance;
        } else {
            // Fails fast instead of returning null, so a default instance must be registered
            // before its first use.
            throw new IllegalStateException("You must set the default instance first");
        }
    }

    public static void setDefaultInstance(final SyncSettings instance) {
        SyncSettings.instance = instance;
    }


    public SyncSectionParams canSyncSection(final String section, final Context context,
                                            final ContentManagerEnvironment environment) {
        // The base policy allows no sync for any section; OfflineModeSyncSettings supplies real
        // rules by overriding this.
        return SyncSectionParams.nothing();
    }

    public long getBackgroundSyncPeriod(final Context context) {
        // Milliseconds as written by putBackgroundSyncPeriod; -1 means nothing was stored or a
        // negative value was stored.
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getLong(PREF_SYNC_PERIOD, -1);
    }

    public Long getLastDownloadedTime(Context context) {
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getLong(PREF_LAST_DOWNLOADED_TIME, -1);
    }

    public int getLiveActivityCount(final Context context) {
        // Zero when unset; getSyncCycle treats any value above zero as the app being in the
        // foreground.
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getInt(PREF_ACTIVITY_COUNT, 0);
    }

    /**
     * In the foreground the result is defaultPeriod. In the background it is 0 when the stored
     * period is 0, when useNetworkCheck is false, or when the device is off WiFi and
     * offlineReadingEnabled is false. Otherwise it is the stored period, or
     * defaultBackgroundSyncPeriod when that is -1. Example: activity count 0, stored period -1,
     * useNetworkCheck true and on WiFi gives defaultBackgroundSyncPeriod.
     */
    public long getSyncCycle(final Context context, final long defaultPeriod, final long defaultBackgroundSyncPeriod, final boolean useNetworkCheck, final boolean offlineReadingEnabled) {

        final boolean inForeground = getLiveActivityCount(context) > 0;
        final long backgroundSyncPeriod = getBackgroundSyncPeriod(context);

        if (!inForeground && backgroundSyncPeriod == 0) {
            return 0;
        }

        if (!inForeground) {
            if (!useNetworkCheck) {
                return 0;
            }
            final boolean onWifi = ReachabilityUtil.isOnWiFi(context);
            final boolean onlyOnWifi = offlineReadingEnabled;
            if (!onWifi && (!onlyOnWifi)) {
                return 0;
            }
        }

        if (!inForeground) {
            return backgroundSyncPeriod != -1 ? backgroundSyncPeriod : defaultBackgroundSyncPeriod;
        }

        return defaultPeriod;
    }

    public boolean isDefaultsConfigured(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_DEFAULTS_SYNC_CONFIGURED, false);
    }

    public boolean isDownloadOnlyOnWifiEnabled(Context context) {
        // Defaults to true when unset, so WiFi-only download applies until the user turns it off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_OFFLINE_DOWNLOAD_ON_WIFI, true);
    }

    public boolean isOfflineReadingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ENABLE_OFFLINE_READING, false);
    }

    public boolean isPrefetchImagesAllowed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_PREFETCH_IMAGES, false);
    }

    public boolean isSectionEnabled(Context context, String section) {
        // The section name itself is the preference key, read as false when unset, so a section
        // name must differ from the other keys in the default preferences.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(section, false);
    }

    public void putBackgroundSyncPeriod(final Context context, final int seconds) {
        // Converts seconds to milliseconds, so 900 is stored as 900000; any negative value is
        // stored as -1, the same marker getBackgroundSyncPeriod returns when unset.
        context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit().putLong(
                PREF_SYNC_PERIOD, seconds >= 0 ? seconds * 1000L : -1L).apply();
    }

    public void setDefaultsConfigured(Context context, boolean default_value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_DEFAULTS_SYNC_CONFIGURED, default_value)
                .apply();
    }

    public void setLiveActivityCount(final Context context, final int count) {
        final SharedPreferences.Editor edit = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        edit.putInt(PREF_ACTIVITY_COUNT, count);
        edit.apply();
    }

    public void setSectionEnabled(Context context, String section, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(section, enabled).apply();
    }

    public void updateLastDownloadedTime(Context context, Long updateTime) {
        context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit().putLong(PREF_LAST_DOWNLOADED_TIME, updateTime).apply();
    }

    /**
     * Result of canSyncSection; none of the three factories sets canPrefetchArticles, so only the
     * constructor can set it.
     */
    public static class SyncSectionParams {
        public final boolean canSyncSection;
        public final boolean canPrefetchImages;
        public final boolean canPrefetchArticles;

        public SyncSectionParams(final boolean canSyncSection, final boolean canPrefetchImages, final boolean canPrefetchArticles) {
            this.canSyncSection = canSyncSection;
            this.canPrefetchImages = canPrefetchImages;
            this.canPrefetchArticles = canPrefetchArticles;
        }

        public static SyncSectionParams full(final boolean canPrefetchImages) {
            return new SyncSectionParams(true, canPrefetchImages, false);
        }

        public static SyncSectionParams nothing() {
            return new SyncSectionParams(false, false, false);
        }

        public static SyncSectionParams sectionTextOnly() {
            return new SyncSectionParams(true, false, false);
        }
    }
}
