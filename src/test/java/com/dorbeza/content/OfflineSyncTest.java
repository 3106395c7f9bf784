package com.dorbeza.content;

import android.preference.PreferenceManager;

import com.dorbeza.LatApp;
import com.dorbeza.start.StartProgram;
import com.selrator.cache.DbCacheManager;
import com.selrator.sync.SyncSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.Reader;

import stubs.server.StubServers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Offline reading: the app's background sync fetches the fronts of the sections chosen for it, and only those. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest {

    private static boolean cached(DbCacheManager cache, String url) {
        try (Reader reader = cache.read(url)) {
            return reader != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void backgroundSyncPrefetchesTheChosenSections() throws Exception {
        StubServers.startAll();
        LatApp app = (LatApp) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SyncSettings.PREF_ENABLE_OFFLINE_READING, true)
                .putBoolean(SyncSettings.PREF_OFFLINE_DOWNLOAD_ON_WIFI, false).commit();
        // no screen is showing: the background rules apply (the sync config chose news and sports)
        app.updateAndScheduleBackgroundSync();
        // the fronts are kept in the content cache under their section's name
        DbCacheManager cache = new DbCacheManager(app, new File(app.getFilesDir(), "images"));
        StartProgram.waitFor(() -> cached(cache, "news") && cached(cache, "sports"), 300);
        assertTrue(cached(cache, "news"));
        assertTrue(cached(cache, "sports"));
        assertFalse(cached(cache, "business"));
    }
}
