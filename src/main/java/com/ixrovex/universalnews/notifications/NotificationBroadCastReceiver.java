/*
 * Handles broadcasts from notification action buttons by dispatching on the intent action. The
 * save action starts LoadOrphanContentItem, which fetches the article by its p2pId in the
 * background, then on the main thread saves it through the application's SaveManager, broadcasts
 * the result and shows a toast. The read and stop actions delegate to WearManager, and the delete
 * action does nothing.
 */
package com.ixrovex.universalnews.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.wear.WearManager;

/**
 * Handles the save, read and stop actions sent from notifications
 */
public class NotificationBroadCastReceiver extends BroadcastReceiver {

    /**
     * Holds the application context so the async task can still use it after onReceive returns;
     * each onReceive call overwrites it.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context.getApplicationContext();

        // The p2pId extra is the one CustomNotificationFactory puts on its save intent.
        String pushIdString = intent.getStringExtra("p2pId");
        String action = intent.getAction();

        // A null or empty action is ignored; otherwise the action is compared against the resource
        // action strings in turn.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(mContext.getString(R.string.deep_link_save_article_action))) {
                if (!TextUtils.isEmpty(pushIdString)) {
                    LoadOrphanContentItem loadOrphanContentItem = new LoadOrphanContentItem();
                    // The fetch runs in an AsyncTask, so onReceive returns without waiting; the
                    // second parameter is a fixed section id string.
                    loadOrphanContentItem.execute(pushIdString, String.valueOf(1000001));
                }
            } else if (action.equals(mContext.getString(R.string.delete_notification_action))) {
                // user has cleared the notification
            } else if (action.equals(mContext.getString(R.string.deep_link_read_article_action))) {
                if (!TextUtils.isEmpty(pushIdString)) {
                    WearManager.getInstance(mContext).readArticle(pushIdString);
                }
            } else if (action.equals(mContext.getString(R.string.deep_link_stop_article_action))) {
                // Stopping playback needs no p2pId, so unlike read it runs even without that
                // extra.
                WearManager.getInstance(mContext).stopTextPlayback();
            }
        }
    }

    /**
     * Expects params[0] to be the p2pId and params[1] the section id; a null result means the
     * download failed.
     */
    private class LoadOrphanContentItem extends AsyncTask<String, Void, ContentItem> {
        String p2pId;
        String sectionId;

        @Override
        protected ContentItem doInBackground(String... params) {
            p2pId = params[0];
            sectionId = params[1];

            // String.replace removes every occurrence, so "12345-story" becomes "12345".
            p2pId = p2pId.replace("-story", "");  // strip the "-story" suffix from the ID

            // Requests a full item limited to the listed content types, with taxonomy included and
            // related items excluded.
            ContentItem contentItem = DSWebCacheInterface.PullSingleContentItem(mContext,
                    p2pId, sectionId, 0, 0, "full",
                    "Article,BlogPost,Columnist,Column",
                    true,
                    "&tax_include=true" +
                            "&include_related=false", true);

            return contentItem;
        }

        @Override
        protected void onPostExecute(ContentItem contentItem) {
            if (contentItem != null) {
                UniversalNewsApplication application = (UniversalNewsApplication) mContext.getApplicationContext();

                // When save returns false, the failure toast is shown; the saved-list refresh from
                // UIUtilities is sent in either case.
                boolean saved = application.getSaveManager().save(contentItem);

                if (saved) {
                    // Reuses the save action string with saved=true; if this receiver also gets
                    // that broadcast, the missing p2pId extra makes onReceive skip the download.
                    Intent refreshIntent = new Intent(mContext.getResources().getString(R.string.deep_link_save_article_action))
                            .putExtra("saved", true);

                    mContext.sendBroadcast(refreshIntent);

                    Toast.makeText(mContext, "Article saved", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "Unable to save article", Toast.LENGTH_LONG).show();
                }

                UIUtilities.sendSavedRefreshIntent(mContext);

            } else {
                Toast.makeText(mContext, "Unable to download article", Toast.LENGTH_LONG).show();
            }
        }
    }
}
