/*
 * The system calls onPerformSync on its sync thread; it hands the context and the result holder to
 * the syncer the application provides, and returns only when that sync returns.
 */
package com.selrator.sync.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.selrator.sync.SyncerProvider;

/**
 * The system's sync of the app's account: runs the app's syncer (the application is its
 * SyncerProvider).
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * The cast needs the application class to implement SyncerProvider; otherwise every sync fails
     * with a ClassCastException.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        ((SyncerProvider) getContext().getApplicationContext()).getSyncer().sync(getContext(), syncResult);
    }
}
