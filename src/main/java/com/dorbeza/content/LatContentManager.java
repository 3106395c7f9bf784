/*
 * Tracks content jobs whose tag starts with "SYNC" and publishes whether any of them are running.
 * create wires in LatPageFactory, LatArticleFactory and LatMenuFactory with the shared request
 * queue. onJobStart and onJobFinish change an AtomicInteger under a lock on that counter and push
 * the result into a BehaviorSubject seeded with false. When a finish brings the count to zero and
 * the device is connected or connecting, the last downloaded time is stored in SyncSettings, so
 * each start needs a matching finish for that to happen.
 */
package com.dorbeza.content;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selrator.cache.CacheManager;
import com.selrator.content.ArticleFactory;
import com.selrator.content.ContentManager;
import com.selrator.content.ContentManagerEnvironment;
import com.selrator.content.MenuFactory;
import com.selrator.content.PageFactory;
import com.selrator.sync.SyncSettings;
import com.evrerel.android.commons.util.ReachabilityUtil;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class LatContentManager extends ContentManager {

    private static final String TAG = "LatContentManager";
    private final Context context;
    private final SyncSettings syncSettings;

    /**
     * Indicates the track filter job status.
     */
    private final BehaviorSubject<Boolean> trackingFilterRunningStatus = BehaviorSubject.create(false);

    /**
     * Counts the number of running tracking jobs.
     */
    private final AtomicInteger trackingFilterCounter = new AtomicInteger(0);


    public static ContentManager create(Context context, CacheManager cacheManager,
                                        RequestQueue requestQueue, AnimatedImageLoader animatedImageLoader,
                                        ContentManagerEnvironment environment, SyncSettings syncSettings) {
        return new LatContentManager(context, cacheManager,
                new LatPageFactory(context, requestQueue), new LatArticleFactory(context, requestQueue),
                new LatMenuFactory(context), environment, animatedImageLoader, syncSettings);
    }

    public LatContentManager(Context context, CacheManager cacheManager, PageFactory pageFactory,
                             ArticleFactory articleFactory, MenuFactory menuFactory, ContentManagerEnvironment environment,
                             AnimatedImageLoader animatedImageLoader, SyncSettings syncSettings) {
        super(context, cacheManager, pageFactory, articleFactory, menuFactory, environment, animatedImageLoader, syncSettings);
        this.context = context;
        this.syncSettings = syncSettings;
    }

    /**
     * Null or empty tags are never counted; the prefix check is case-sensitive.
     */
    private boolean isTagCountable(String tag) {
        return !TextUtils.isEmpty(tag) && (tag.startsWith("SYNC"));
    }

    @Override
    public Observable<Boolean> getTrackingFilterRunningStatus() {
        // distinctUntilChanged drops repeats, so overlapping jobs that each push true produce a
        // single true and one false at the end.
        return trackingFilterRunningStatus.asObservable().distinctUntilChanged();
    }

    @Override
    protected void onJobFinish(String tag) {
        super.onJobFinish(tag);
        if (isTagCountable(tag)) {
            // The decrement and the publish share one lock so that emissions follow the same order
            // as the count changes.
            synchronized (trackingFilterCounter) {
                boolean isWorking = trackingFilterCounter.decrementAndGet() > 0;
                trackingFilterRunningStatus.onNext(isWorking);
            }

            // Only the finish that lands on zero records the download time, and only while the
            // device is connected or connecting.
            if (trackingFilterCounter.get() == 0) {
                Log.d(TAG, "All tasks are completed.");
                if (ReachabilityUtil.isConnectedOrConnecting(context)) {
                    syncSettings.updateLastDownloadedTime(context, System.currentTimeMillis());
                }
            }
        }
    }

    @Override
    protected void onJobStart(String tag) {
        super.onJobStart(tag);
        if (isTagCountable(tag)) {
            if (trackingFilterCounter.get() == 0) {
                Log.d(TAG, "Tasks are being pushed.");
            }
            // For the first job the count goes from 0 to 1 and true is published; the log above
            // runs only when the count was zero before this start.
            synchronized (trackingFilterCounter) {
                boolean isWorking = trackingFilterCounter.incrementAndGet() > 0;
                trackingFilterRunningStatus.onNext(isWorking);
            }
        }
    }
}
