/*
 * Downloads every section and taxonomy page of the front page for offline reading, one at a time,
 * with a progress notification that offers a cancel action. A start request fetches the front-page
 * items through the application's data manager, then a background thread filters them and posts
 * one task per page onto a TaskQueue, starting from the progress saved in the default shared
 * preferences. Each finished page stores its progress and total, sends a broadcast and refreshes
 * the notification, so a restarted service can resume. The static flag mDownloadInProgress is
 * shared by the service, the worker thread and the queued tasks, and it gates them all. Cancelling
 * clears this flag, empties the queue and resets the saved progress to -1. When offline, or when a
 * page fails, the remaining pages are handed to ConnectivityChangeRetryManager.
 */
package com.ixrovex.universalnews.navigation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.interfaces.CompletionListener;
import com.cyvarix.next.util.NetworkUtilities;
import com.cyvarix.next.util.TaskQueue;
import com.ixrovex.universalnews.util.ConnectivityChangeRetryManager;
import com.ixrovex.universalnews.util.Constants;

import java.util.ArrayList;

public class OfflineDownloadService extends Service{

    private static final String DOWNLOAD_OFFLINE_ACTION = "com.ixrovex.universalnews.navigation.action.DOWNLOAD_OFFLINE";
    private static final String CANCEL_OFFLINE_DOWNLOAD_ACTION = "com.ixrovex.universalnews.navigation.action.DOWNLOAD_CANCEL";
    /**
     * One id serves notify, startForeground and cancel, so every update replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 13001;

    private static TaskQueue mTaskQueue;
    private static SharedPreferences mSharedPreferences;
    /**
     * Static so that queued tasks and retry callbacks see a cancel or a completion. Set by the
     * start path, and cleared on cancel, on a failed front-page fetch or when progress reaches the
     * total.
     */
    private static boolean mDownloadInProgress = false;
    private static String downloadUpdateAction;
    private static Context mContext;
    private NotificationManager mNotifyManager;

    private UniversalNewsApplication App;


    /**
     * Both helpers start the service with an action intent, which onStartCommand dispatches.
     */
    public static void startActionDownloadOffline(Context context) {
        Intent intent = new Intent(context, OfflineDownloadService.class);
        intent.setAction(DOWNLOAD_OFFLINE_ACTION);
        context.startService(intent);
    }

    public static void startActionDownloadCancel(Context context){
        Intent intent = new Intent(context, OfflineDownloadService.class);
        intent.setAction(CANCEL_OFFLINE_DOWNLOAD_ACTION);
        context.startService(intent);
    }




    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        App = (UniversalNewsApplication) getApplication();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        downloadUpdateAction = mContext.getPackageName()+".download.update.action";
        // Saved progress is the count of finished pages, or -1 when none is stored. For example,
        // 3.0 gives 4 and resumes, while -1 gives 0 and does nothing. This lets a restarted sticky
        // service continue without a start intent.
        int indexToStartWith = Math.round(mSharedPreferences.getFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, -1.0f))+1;
        if(indexToStartWith >0){
            downloadOfflineContentWithProgressNotification();
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart can deliver a null intent, and onCreate has already handled resuming.
        if (intent != null) {
            final String action = intent.getAction();
            if (DOWNLOAD_OFFLINE_ACTION.equals(action)) {
                downloadOfflineContentWithProgressNotification();
            }else if(CANCEL_OFFLINE_DOWNLOAD_ACTION.equals(action)){
                cancelOfflineDownload();
            }
        }


        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }


    private void cancelOfflineDownload(){
        // Clearing the flag first makes tasks that are already queued or running skip their work.
        mDownloadInProgress = false;
        if(mTaskQueue!=null){
            mTaskQueue.clear();
        }

        NotificationManager notificationManager = (NotificationManager)
            mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Resetting both preferences keeps onCreate from resuming a cancelled download.
        editor.putFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, -1);
        editor.putInt(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_PREF, -1);
        editor.commit();

        stopSelf();
    }

    private void downloadOfflineContentWithProgressNotification(){

        // Repeated start requests are ignored while a download runs, so only one queue of pages
        // exists at a time.
        if(!mDownloadInProgress){
            mDownloadInProgress = true;

            App.getDataManager().getFrontPageItems(true, new CompletionListener() {
                @Override
                public void onCompletion(boolean success, Object data) {
                    if(success){
                        // With true as its first argument, the data manager is expected to hand
                        // back the list of front-page items on success.
                        final ArrayList<FrontPageItem> pages = (ArrayList<FrontPageItem>) data;
                        downloadAllSectionsInBackground(pages);
                    }else{
                        mDownloadInProgress = false;
                    }
                }
            });

        }

    }



    private void downloadAllSectionsInBackground(final ArrayList<FrontPageItem> frontPages){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                final ArrayList<FrontPageItem> frontPagesToDownload = new ArrayList<FrontPageItem>();
                for(FrontPageItem item: frontPages){
                    // Only section and taxonomy pages have content to cache, and any other page
                    // type is left out of the total.
                    if(item.getPageType() == FrontPageItem.PageType.SECTION || item.getPageType() == FrontPageItem.PageType.TAXONOMY){
                        frontPagesToDownload.add(item);
                    }
                }

                // Each run replaces the shared queue, which is the one that cancelOfflineDownload
                // clears.
                mTaskQueue = new TaskQueue();
                mTaskQueue.clear();
                mTaskQueue.start();

                // Resume at the stored progress, the count of sections already done. A value
                // outside the filtered list restarts at 0, for example none saved (-1).
                int startIndex = Math.round(mSharedPreferences.getFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, -1.0f));
                if(startIndex<0 || startIndex>=frontPagesToDownload.size()){
                    startIndex = 0;
                }
                final int finStartIndex = startIndex;
                // Set once a section is deferred: the sections after it are deferred too, so the
                // retries run in order and only the last section completes the download.
                final boolean[] deferred = {false};

                mTaskQueue.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mDownloadInProgress) {
                            // Shows the notification at the resume point before any download. For
                            // example, start 3 of 10 shows 30%.
                            notifyUpdateStatus(finStartIndex, frontPagesToDownload.size());
                        }

                    }
                });

                for(int i=startIndex; i<frontPagesToDownload.size(); i++){

                    final int finI = i;
                    mTaskQueue.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mDownloadInProgress) {

                                // When offline, or when a download fails or returns no items, this
                                // section and the ones after it are retried once connectivity returns.
                                if (!deferred[0] && NetworkUtilities.isOnline(mContext) && downloadSingleSection(frontPagesToDownload, finI)) {

                                } else {
                                    deferred[0] = true;

                                    //is this the best place to initiate a broadcastReceiver?
                                    //should it be moved?
                                    ConnectivityChangeRetryManager.getInstance(mContext, new ConnectivityChangeRetryManager.ConnectivityChangeCallback() {
                                        @Override
                                        public void doCallback() {
                                            if(mTaskQueue==null){
                                                mTaskQueue = new TaskQueue();
                                            }
                                            // The callback rebuilds the queue if needed and
                                            // restarts it, because a cancel or a completed run may
                                            // have left it cleared or stopped.
                                            mTaskQueue.start();
                                            mTaskQueue.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mDownloadInProgress) {
                                                        // The retry reports the page's own index first, then
                                                        // downloads it. Its result is not checked, so a
                                                        // second failure is not deferred again.
                                                        notifyUpdateStatus(finI, frontPagesToDownload.size());
                                                        downloadSingleSection(frontPagesToDownload, finI);
                                                    }

                                                }
                                            });

                                        }
                                    }, false);
                                }
                            }


                        }
                    });
                }

            }
        });
        thread.start();

    }

    //helper function for download all sections
    private boolean downloadSingleSection(ArrayList<FrontPageItem> pages, int i){
        ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
        boolean success = false;
        try {
            // An index past the list, or an exception from either pull, lands in the catch and
            // returns false, which defers the page.
            FrontPageItem section = pages.get(i);

            if (section.getPageType() == FrontPageItem.PageType.SECTION) {
                // Section pages pull up to 100 items of the listed content types. Taxonomy pages
                // pull up to 100 following items.
                contentItems = DSWebCacheInterface.PullContentSectionAndCache(mContext, String.valueOf(section.getId()), 0, 100, "full", "Article,BlogPost,Columnist,Column", false, "&tax_include=true", true);
            } else if (section.getPageType() == FrontPageItem.PageType.TAXONOMY) {
                contentItems = DSWebCacheInterface.PullFollowingSectionAndCache(mContext, String.valueOf(section.getId()), 100, true);
            }

            if(!mDownloadInProgress){
                // A cancel during the network call returns true so that the caller does not
                // schedule a retry, and it skips writing progress that was just reset.
                return true;
            }

            // Progress is saved as i+1 before the empty-result check, so a page that returns no
            // items still counts as done in the stored value.
            notifyUpdateStatus(i+1, pages.size());
        }catch(Exception ex){
            return false;
        }
        if(contentItems.size()>0){
            success = true;
        }
        return success;
    }

    /**
     * This method persists progress while it is below the total, or resets it to -1 at completion.
     * For example, with 5 pages, notifyUpdateStatus(5, 5) resets the values and clears the flag,
     * which ends the run.
     */
    private void notifyUpdateStatus(float progress, int total){


        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if(progress<total){
            editor.putFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, progress);
            editor.putInt(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_PREF, total);
            editor.commit();
        }else{
            editor.putFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, -1);
            editor.putInt(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_PREF, -1);
            editor.commit();
        }

        if(progress>=total){
            mDownloadInProgress = false;
        }
        updateStatus(progress,total);

    }

    private void updateStatus(float progress, int total){
        Intent updateStatusIntent = new Intent();
        updateStatusIntent.setAction(downloadUpdateAction);
        updateStatusIntent.putExtra(Constants.DOWNLOAD_UPDATE_ACTION_PROGRESS_EXTRA, progress);
        updateStatusIntent.putExtra(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_EXTRA, total);
        // The broadcast carries the raw progress and total under the action built in onCreate, for
        // any receiver registered for that package-specific action.
        mContext.sendBroadcast(updateStatusIntent);

        // The cancel button fires a broadcast with a package-specific cancel action and does not
        // start the service directly.
        Intent showTaskActivity = new Intent(mContext.getPackageName()+".download.cancel.action");
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0,
            showTaskActivity, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action cancelDownloadAction = new NotificationCompat.Action.Builder(R.drawable.ic_media_stop,
            "Cancel Download", contentIntent).build();

        if(mNotifyManager==null) {
            mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder b = new NotificationCompat.Builder(mContext);
        b.setContentTitle("Downloading Content").setContentText("0%").setSmallIcon(R.drawable.notification_icon);
        // Progress is truncated to an int for the bar. The maximum is the page count, not 100.
        b.setProgress(total, (int) progress, false);

        boolean notificationOngoing = false;
        if(progress < total){
            notificationOngoing = true;
            b.addAction(cancelDownloadAction);
            // Float division: progress 2 of total 8 gives 0.25, times 100, so the text shows 25.
            String percentageValue = String.valueOf((int) ((progress / total) * 100));
            b.setContentText(mContext.getResources().getString(R.string.progress_notification_message, percentageValue));
        }else{
            // At completion the text depends on connectivity at that moment, and setProgress(0, 0,
            // false) removes the bar.
            if(NetworkUtilities.isOnline(mContext)){
                b.setContentText(mContext.getResources().getString(R.string.progress_notification_complete)).setProgress(0, 0, false);
            }else{
                b.setContentText(mContext.getResources().getString(R.string.progress_notification_offline)).setProgress(0, 0, false);
            }
        }
        Notification notification = b.build();
        if(notificationOngoing){
            // Assigning the flag replaces any flags the builder set, and it keeps an in-progress
            // notification from being swiped away.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }else{
            stopSelf();
        }
        mNotifyManager.notify(NOTIFICATION_ID, notification);
        // Each update also keeps the service in the foreground with the same notification.
        startForeground(NOTIFICATION_ID, notification);

    }




}
