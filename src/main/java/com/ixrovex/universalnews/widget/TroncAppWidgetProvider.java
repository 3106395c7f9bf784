/*
 * Drives the news home-screen widget: it binds each widget's story list to the list service, wires
 * taps and the refresh button to one broadcast, and refreshes the stories in the background. A
 * refresh first initializes authentication, then adds paywall exclusions, then pulls sections and
 * one section's content on a worker thread. On the main thread it passes a non-empty result to the
 * factory's shared list and tells every widget of this provider that its list data changed. The
 * static context is set by onReceive or onUpdate and must be set before any load can start.
 */
package com.ixrovex.universalnews.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.util.ContentUtilities;

import java.util.ArrayList;

/**
 * Implementation of App Widget functionality.
 */
public class TroncAppWidgetProvider extends AppWidgetProvider {

    public static String UPDATE_LIST = "UPDATE_LIST";
    public static String OPEN_STORY = "OPEN_STORY";

    private static Context mContext;

    /**
     * Does nothing until a broadcast has stored a context, and the section load runs only after
     * the authentication init reports completion, whether or not it returned an error.
     */
    public static void loadArticlesForWidget() {
        if (mContext != null && mContext.getApplicationContext() != null) {
            AuthManager.Instance.init(mContext.getApplicationContext(), new AuthManager.CompletionListener() {
                @Override
                public void onCompletion(AuthManager.AuthResponse response, String error) {
                    AuthManager.Instance.addPaywallExclusion("photogallery");
                    AuthManager.Instance.addPaywallExclusion("embeddedvideo");
                    AuthManager.Instance.addPaywallExclusion("premiumvideo");
                    AuthManager.Instance.addPaywallExclusion("premiumvideoplaylist");

                    new LoadSectionItems().execute();
                }
            });
        }
    }

    private static class LoadSectionItems extends AsyncTask<Void, Void, ArrayList<ContentItem>> {
        @Override
        protected ArrayList<ContentItem> doInBackground(Void... params) {
            ArrayList<ContentItem> contentItems = null;

            // Runs off the main thread; the section list is needed only to choose which section's
            // content to pull.
            ArrayList<SectionItem> sectionItems =
                    DSWebCacheInterface.PullSectionsAndCache(mContext);

            int selectedSectionId = ContentUtilities.getFixedSectionId(mContext, sectionItems);

            contentItems =
                    DSWebCacheInterface.PullContentSection(mContext,
                            String.valueOf(selectedSectionId), 0, 20, "full", "Article,BlogPost,Column", false, null, false);

            return contentItems;
        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> contentItems) {
            // A null or empty result leaves the previous items in place instead of blanking the
            // widget.
            if (contentItems != null && contentItems.size() > 0) {
                TroncAppWidgetFactory.getmTroncAppWidgetFactory();
                TroncAppWidgetFactory.setContentItems(contentItems);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
                ComponentName componentName = new ComponentName(mContext, TroncAppWidgetProvider.class);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
                // Makes the host call onDataSetChanged and then read the rows again, which now
                // come from the list just set.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.stories);
            }
        }
    }

    private void updateWidget(Context context) {
        loadArticlesForWidget();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        mContext = context;
        String action = intent.getAction();
        // An intent that carries extra_id comes from a story tap; the same action without it comes
        // from the refresh button.
        if (action.equalsIgnoreCase(UPDATE_LIST)) {
            if (intent.hasExtra("extra_id")) {
                Intent showNewsStoryIntent = new Intent(context, MainActivity.class);
                // Needed because the activity is started from a receiver context rather than from
                // an activity.
                showNewsStoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                showNewsStoryIntent.putExtra("p2pid-key",
                        intent.getStringExtra("extra_id"));
                showNewsStoryIntent.putExtra("source-key", "src-widget");
                context.startActivity(showNewsStoryIntent);
            } else {
                updateWidget(context);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        mContext = context;
        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent myIntent = new Intent(context, TroncAppWidgetService.class);
            myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetIds[i]);
            // Turning the intent into its own data URI makes each widget ID's intent distinct, so
            // each widget gets its own factory rather than sharing one by intent equality.
            myIntent.setData(Uri.parse(myIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                    R.layout.appwidget_provider_layout);
            remoteView.setRemoteAdapter(R.id.stories, myIntent);

            Intent myIntent2 = new Intent(context, TroncAppWidgetProvider.class);
            myIntent2.setAction(UPDATE_LIST);
            myIntent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetIds[i]);
            // Extras don't make PendingIntents distinct, so every widget shares this one
            // broadcast, and FLAG_UPDATE_CURRENT leaves it with the widget ID from the last pass
            // of the loop.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                    myIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setPendingIntentTemplate(R.id.stories, pi);
            remoteView.setOnClickPendingIntent(R.id.update_list, pi);
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteView);
            // Starts one load for each widget ID in the array; every load fills the same shared
            // list.
            updateWidget(context);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
