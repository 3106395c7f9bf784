/*
 * Runs one content sync by asking the SDK content manager to sync sections and waiting for the
 * result. A failure is recorded as an I/O exception in the SyncResult that the caller passed in.
 */
package com.evrerel.sdk;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.selrator.sync.Syncer;

import rx.Observable;
import rx.Subscriber;
import rx.observables.BlockingObservable;

public class WapoSyncer implements Syncer {

    @Override
    public void sync(Context context, final SyncResult syncResult) {
        Log.d("Syncer", "sync started");

        Observable<?> listObservable = WapoSDK.getContentManager().syncSections();

        // Blocks the calling thread until the sections sync finishes
        BlockingObservable.from(listObservable).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                Log.d("Syncer", "sync completed");
            }

            @Override
            public void onError(Throwable e) {
                Log.d("Syncer", "sync error", e);
                // A nonzero numIoExceptions makes SyncResult report a soft error, so the run
                // counts as failed rather than successful.
                syncResult.stats.numIoExceptions++;

            }

            @Override
            public void onNext(Object sections) {
                Log.d("Syncer", "sections are synchronized");

            }
        });
    }
}
