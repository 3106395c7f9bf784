/*
 * Runs the app's background sync against the stub servers, with offline reading on and the
 * Wi-Fi-only download off in the default shared preferences. Each test runs the sync on a thread
 * of its own and keeps the main looper moving until that thread ends, then checks the outcome.
 * Results are read through a new DbCacheManager over the same files/images directory, whose
 * hasCache is keyed here by section name.
 */
package com.selrator.sync;

import android.accounts.Account;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorbeza.LatApp;
import com.selrator.cache.DbCacheManager;
import com.selrator.content.R;
import com.selrator.sync.syncadapter.SyncAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background sync: the system's sync of the app's account prefetches the sections chosen for offline reading. */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    @Test
    public void syncPrefetchesTheChosenSections() throws Exception {
        StubServers.startAll();
        LatApp app = (LatApp) RuntimeEnvironment.getApplication();
        // The manifest must declare a service in this package that answers the
        // android.content.SyncAdapter action, or the system could not run the adapter.
        assertNotNull(app.getPackageManager().resolveService(
                new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), 0));
        // commit writes synchronously, so the preferences are in place before the sync thread
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SyncSettings.PREF_ENABLE_OFFLINE_READING, true)
                .putBoolean(SyncSettings.PREF_OFFLINE_DOWNLOAD_ON_WIFI, false).commit();

        // the system runs the adapter on a thread of its own
        Thread sync = new Thread(() -> new SyncAdapter(app, true).onPerformSync(
                new Account(app.getString(com.dorbeza.R.string.app_name), app.getString(R.string.sync_adapter_account)),
                Bundle.EMPTY, app.getString(R.string.sync_adapter_authority), null, new SyncResult()));
        // Work the sync posts to the main thread runs only when the Robolectric main looper is
        // idled, so the test thread must keep idling it while the sync runs.
        sync.start();
        // At most 400 rounds of an idle pass plus a join of up to 50 ms, about 20 seconds, ending
        // early once the thread finishes.
        for (int i = 0; i < 400 && sync.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sync.join(50);
        }
        // A thread still alive here means the sync did not finish in the time allowed.
        assertFalse(sync.isAlive());

        DbCacheManager cache = new DbCacheManager(app, new File(app.getFilesDir(), "images"));
        // News is expected among the sections synced for offline reading, and business is expected
        // to be left out.
        assertTrue(cache.hasCache("news"));
        assertFalse(cache.hasCache("business"));
    }

    @Test
    public void aSectionThatFailsLeavesTheOthersSynced() throws Exception {
        StubServers.startAll();
        LatApp app = (LatApp) RuntimeEnvironment.getApplication();
        // Opinion is ticked too, and the content server has no front for it (404)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SyncSettings.PREF_ENABLE_OFFLINE_READING, true)
                .putBoolean(SyncSettings.PREF_OFFLINE_DOWNLOAD_ON_WIFI, false)
                .putBoolean("opinion", true).commit();

        // Holds either the single list the sync emits or the RuntimeException it threw, so the
        // main thread can assert on it and print it as the failure message.
        AtomicReference<Object> result = new AtomicReference<>();
        Thread sync = new Thread(() -> {
            try {
                // toBlocking().single() blocks this thread until the observable completes with
                // exactly one item.
                result.set(app.getContentManager().syncSections().toBlocking().single());
            } catch (RuntimeException e) {
                result.set(e);
            }
        });
        sync.start();
        for (int i = 0; i < 400 && sync.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sync.join(50);
        }
        assertFalse(sync.isAlive());

        assertTrue(String.valueOf(result.get()), result.get() instanceof List);
        // Only news and sports count: the opinion section's 404 does not fail the whole sync or
        // add an entry.
        assertEquals(2, ((List<?>) result.get()).size());
        DbCacheManager cache = new DbCacheManager(app, new File(app.getFilesDir(), "images"));
        assertTrue(cache.hasCache("news"));
        assertTrue(cache.hasCache("sports"));
    }
}
