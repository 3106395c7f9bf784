/*
 * Front-page cell that shows a newsletter sign-up block for one front-page item. This class
 * inflates the layout and hands its setup to UIUtilities.
 */
package com.ixrovex.universalnews.smartcell;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.ixrovex.universalnews.frontpages.FrontPageContentItemAdapter;
import com.ixrovex.universalnews.util.UIUtilities;

public class NewsletterSmartCell extends SmartCell {

    Activity mActivity;
    FrontPageItem mFrontPageItem;
    SharedPreferences mSharedPreferences;

    public NewsletterSmartCell(Activity activity, FrontPageItem item) {
        mActivity = activity;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mFrontPageItem = item;
    }

    /**
     * Relies entirely on UIUtilities.showNewsletter; SmartCellManager also checks the subscription
     * state before building this cell.
     */
    public static boolean isCandidate(Context context, FrontPageItem item) {
        boolean candidate = UIUtilities.showNewsletter(context, item);

        return candidate;
    }

    @Override
    public int getPriority() {
        // Same priority as the subscription cell. The manager replaces a chosen cell only on a
        // strictly higher priority, so a newsletter cell found first is kept.
        return 2;
    }

    @Override
    public FrontPageContentItemAdapter.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View fragview = inflater.inflate(R.layout.newsletter_signup, parent, false);

        return new ViewHolder(fragview, viewType);
    }

    @Override
    public void onBindViewHolder(FrontPageContentItemAdapter.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        // Setup of the whole root view is left to UIUtilities, and the "front" label and the item
        // are passed along.
        UIUtilities.setupNewsletter(mActivity,vh.vRoot,null,"front",mFrontPageItem);
    }

    private class ViewHolder extends FrontPageContentItemAdapter.ViewHolder {

        private View vRoot;

        public ViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            vRoot = itemView;
        }

    }

}
