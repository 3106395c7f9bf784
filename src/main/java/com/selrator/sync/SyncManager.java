package com.selrator.sync;

/**
 * Schedules the background sync.
 */
public interface SyncManager {

    void cancel();

    long getPeriodicSync();

    void setPeriodic(long periodMillis);

    void sync();
}
