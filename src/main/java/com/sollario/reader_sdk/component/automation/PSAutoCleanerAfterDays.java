/*
 * Holds the purge settings and download times behind IAutoCleaner in two private SharedPreferences
 * files. The constructor loads the interval and the force flag. setPurgeTimeInDays changes and
 * saves them, then starts cleanUpDownloadedEditions when cleanup is on or forced.
 * saveEditionDownload stamps an edition guid with the current time. In this class the cleanup pass
 * only gathers its targets into mDeletionTargets and answers true.
 */
package com.sollario.reader_sdk.component.automation;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.listener.Listeners;
import com.sollario.reader_sdk.component.object.content.PageCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps when each edition was downloaded (prefs "editionDownloadedTimeStamps") and the chosen
 * number of days (prefs "autoCleaner"); subclasses delete the editions that are older.
 */
public class PSAutoCleanerAfterDays extends BaseManager implements IAutoCleaner {

    protected static final String TAG = "PS_AutoCleaner";

    protected static final String PREFS_TIMESTAMPS = "editionDownloadedTimeStamps";
    protected static final String PREFS_SETTINGS = "autoCleaner";
    protected static final String KEY_INTERVAL = "selectedInterval";
    protected static final String KEY_FORCE = "forceCleanup";

    /**
     * -1 means no interval is set or cleanup is disabled.
     */
    protected int selectedInterval = -1;
    protected boolean mForceCleanup;
    /**
     * Refilled by each cleanUpDownloadedEditions call with the editions passed in, after the
     * previous run's targets are cleared.
     */
    protected List<Object> mDeletionTargets = new ArrayList<>();

    /**
     * Without an application context the defaults stay: interval -1 and no force.
     */
    public PSAutoCleanerAfterDays(IReaderManager readerManager) {
        super(readerManager);
        if (mApplication != null) {
            SharedPreferences prefs = mApplication.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
            selectedInterval = prefs.getInt(KEY_INTERVAL, -1);
            mForceCleanup = prefs.getBoolean(KEY_FORCE, false);
        }
    }

    @Override
    public int getSelectedInterval() {
        return selectedInterval;
    }

    @Override
    public boolean isForceCleanup() {
        return mForceCleanup;
    }

    @Override
    public void setForceCleanup(boolean forceCleanup) {
        mForceCleanup = forceCleanup;
    }

    @Override
    public void setPurgeTimeInDays(boolean enabled, int days, boolean forceCleanup, Listeners.SimpleResult<Boolean> listener) {
        // Disabling stores -1 whatever days says. Example: enabled with days 0 stores 0, which the
        // check below treats as off, so the listener just gets true unless forceCleanup is set.
        selectedInterval = enabled ? days : -1;
        mForceCleanup = forceCleanup;
        if (mApplication != null) writeCleanUpSettings(mApplication);
        if (selectedInterval > 0 || forceCleanup) {
            cleanUpDownloadedEditions(null, listener);
        } else if (listener != null) {
            listener.result(true);
        }
    }

    /**
     * The force flag is always written as false, so a forced cleanup is not carried into the next
     * launch. commit writes synchronously, before the cleanup starts.
     */
    protected void writeCleanUpSettings(Context context) {
        context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_INTERVAL, selectedInterval)
                .putBoolean(KEY_FORCE, false)
                .commit();
    }

    @Override
    public void saveEditionDownload(Context context, String editionGuid) {
        // A null context or guid is ignored. Downloading the same edition again overwrites its
        // time in milliseconds, and apply writes in the background.
        if (context == null || editionGuid == null) return;
        context.getSharedPreferences(PREFS_TIMESTAMPS, Context.MODE_PRIVATE).edit()
                .putLong(editionGuid, System.currentTimeMillis())
                .apply();
    }

    /**
     * Collects the editions to check; the days rule is applied by subclasses.
     */
    @Override
    public void cleanUpDownloadedEditions(List<PageCollection> content, Listeners.SimpleResult<Boolean> listener) {
        // A null list leaves the targets empty, as it does when setPurgeTimeInDays calls this.
        // Nothing is deleted here, and the listener gets true either way.
        mDeletionTargets.clear();
        if (content != null) mDeletionTargets.addAll(content);
        if (listener != null) listener.result(true);
    }
}
