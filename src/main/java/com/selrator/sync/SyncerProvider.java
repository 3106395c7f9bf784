package com.selrator.sync;

/**
 * Hands out the app's syncer.
 */
public interface SyncerProvider {

    Syncer getSyncer();
}
