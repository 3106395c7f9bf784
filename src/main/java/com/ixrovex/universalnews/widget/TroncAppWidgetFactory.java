/*
 * Supplies the rows of the news widget's story list from one item list held in a static field and
 * shared by every factory instance. The provider's background load replaces that list through
 * setContentItems and then asks the widget manager to refresh, and the host then calls getCount
 * and getViewAt again. Each row shows an item's title as parsed HTML, and a tap carries that
 * item's content ID back to the provider.
 */
package com.ixrovex.universalnews.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.ContentItem;

import java.util.ArrayList;

public class TroncAppWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private int mWidgetId;

    /**
     * Replaced as a whole and never edited in place; volatile so that a list set from the load's
     * callback is seen by whichever thread builds the rows.
     */
    private static volatile ArrayList<ContentItem> mContentItems = new ArrayList<>();
    private static Context mContext;

    private static TroncAppWidgetFactory mTroncAppWidgetFactory;

    public TroncAppWidgetFactory(Context context, Intent intent) {
        mContext = context;
        mWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public static TroncAppWidgetFactory getmTroncAppWidgetFactory() {
        return mTroncAppWidgetFactory;
    }

    public static void setContentItems(ArrayList<ContentItem> contentItems) { mContentItems = contentItems; }

    public void onCreate() {
        // Records the instance the host created in the static field, so the last created factory
        // is the one it returns.
        mTroncAppWidgetFactory = this;
        // nothing to do
    }

    public void onDestroy() {
        // nothing to do
    }

    public int getCount() {
        return mContentItems.size();
    }

    public RemoteViews getViewAt(int position) {
        // Takes one snapshot of the list, so the size check and both get calls use the same list
        // even if it is swapped meanwhile.
        ArrayList<ContentItem> items = mContentItems;
        // The list can shrink between getCount and this call; returning null lets the host show
        // its default loading row instead of failing.
        if (position >= items.size()) {
            return null;
        }
        RemoteViews mView = new RemoteViews(mContext.getPackageName(),
                R.layout.appwidget_row);

        mView.setTextViewText(R.id.title_text,
                Html.fromHtml(items.get(position).get_title()));

        // Fill-in intents merge into the template PendingIntent set in the provider's onUpdate;
        // only the extra_id extra tells a story tap apart from the refresh button.
        Intent fillInIntent  = new Intent();
        fillInIntent.setAction(TroncAppWidgetProvider.OPEN_STORY);

        Bundle extras = new Bundle();
        extras.putString("extra_id", items.get(position).get_content_id());
        fillInIntent.putExtras(extras);

        mView.setOnClickFillInIntent(R.id.title_text, fillInIntent);

        return(mView);
    }

    public RemoteViews getLoadingView() {
        return null;
    }

    public int getViewTypeCount() {
        return(1);
    }

    /**
     * The ID is just the position, which is why hasStableIds reports false.
     */
    public long getItemId(int position) {
        return(position);
    }

    public boolean hasStableIds() {
        return false;
    }

    public void onDataSetChanged() {
        // nothing to do
    }
}
