/*
 * Implements SyncManager on top of the Android sync adapter framework for a single account. The
 * constructor reads the account type and authority from string resources, adds the account and
 * requests a sync at once. After that, cancel turns syncing off, setPeriodic turns it on, and
 * getPeriodicSync reports its interval for that account and authority. Every framework call sits
 * in a catch of Throwable that logs and returns, so no failure reaches the caller.
 */
package com.selrator.sync.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.os.Bundle;
import android.util.Log;

import com.selrator.content.R;
import com.selrator.sync.SyncManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SyncAdapterManager implements SyncManager {
    public static final String TAG = "SyncAdapterManager";
    private final String accountType;
    private final String authority;
    private Account account;

    public SyncAdapterManager(Context context, String accountName) {
        accountType = context.getString(R.string.sync_adapter_account);
        authority = context.getString(R.string.sync_adapter_authority);
        // account must be set before sync() below, which passes it to requestSync.
        account = createSyncAccount(context, accountName);
        sync();
    }

    private Account createSyncAccount(Context context, String accountName) {
        Account newAccount = new Account(accountName, accountType);
        try {
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            // The boolean result is ignored, so the same Account is returned whether or not it was
            // added.
            accountManager.addAccountExplicitly(newAccount, null, null);
        } catch (Throwable e) {
            Log.e(TAG, "Can not create account", e);
        }
        return newAccount;
    }

    @Override
    public void cancel() {
        try {
            ContentResolver.setIsSyncable(account, authority, 0);
            ContentResolver.setSyncAutomatically(account, authority, false);
            // Uses the same empty extras Bundle as setPeriodic, so it removes the periodic sync
            // that method added.
            ContentResolver.removePeriodicSync(account, authority, Bundle.EMPTY);
        } catch (Throwable e) {
            Log.e(TAG, "Can not cancel sync", e);
        }
    }

    @Override
    public long getPeriodicSync() {
        try {
            List<PeriodicSync> periodicSyncs = ContentResolver.getPeriodicSyncs(account, authority);
            if (periodicSyncs != null && !periodicSyncs.isEmpty()) {
                // Only the first entry is read; its period is in seconds and is returned in
                // milliseconds, so 3600 becomes 3600000.
                PeriodicSync periodicSync = periodicSyncs.get(0);
                if (periodicSync != null) {
                    return TimeUnit.SECONDS.toMillis(periodicSync.period);
                }
                return 0;
            }
        } catch (Throwable e) {
            Log.e(TAG, "Can not read sync settings", e);
        }
        return 0;
    }

    @Override
    public void setPeriodic(long timeInterval) {
        try {
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, true);
            // The interval is in milliseconds and truncated to whole seconds, so 90500 gives 90;
            // zero or a negative value removes the periodic sync but leaves automatic sync on.
            if (timeInterval > 0) {
                ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, TimeUnit.MILLISECONDS.toSeconds(timeInterval));
            } else {
                ContentResolver.removePeriodicSync(account, authority, Bundle.EMPTY);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Can not set sync", e);
        }
    }

    @Override
    public void sync() {
        try {
            ContentResolver.requestSync(account, authority, Bundle.EMPTY);
        } catch (Throwable e) {
            Log.e(TAG, "Can not start sync", e);
        }
    }

}
