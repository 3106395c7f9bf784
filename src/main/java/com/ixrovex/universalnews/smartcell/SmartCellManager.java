/*
 * Picks at most one smart cell for a front-page item. It checks the newsletter, notification and
 * subscription cells in that order and keeps the one with the highest priority. The instance is
 * shared, but the activity is a static field that every getInstance call replaces.
 */
package com.ixrovex.universalnews.smartcell;

import android.app.Activity;
import android.os.Bundle;

import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.ixrovex.authentication.management.AuthManager;

public class SmartCellManager {

    private static SmartCellManager mInstance = null;
    private static Activity mActivity = null;


    public static SmartCellManager getInstance(Activity activity){

        mActivity = activity;

        if (mInstance == null) {
            mInstance = new SmartCellManager();

        }

        return mInstance;
    }

    public SmartCell getSmartCell(FrontPageItem item) {

        SmartCell cell = null;
        // -1 means that no cell is chosen; the priority of every cell is above it.
        int highestPriority = -1;

        String pageName = item.getName();

        if (AuthManager.Instance.isSubscribed() && NewsletterSmartCell.isCandidate(mActivity, item))
        {
            NewsletterSmartCell newCell = new NewsletterSmartCell(mActivity, item);
            if (newCell.getPriority() > -1)
            {
                highestPriority = newCell.getPriority();
                cell = newCell;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("smart_cell_page_name_key", pageName);

        // Each candidate check runs whatever was picked before; the subscription check also
        // advances its stored counter every time it runs.
        if (NotificationSmartCell.isCandidate(mActivity, bundle))
        {
            // This replaces a newsletter cell only when its priority is higher.
            NotificationSmartCell newCell = new NotificationSmartCell(mActivity, bundle);
            if (newCell.getPriority() > highestPriority) {
                highestPriority = newCell.getPriority();
                cell = newCell;
            }
        }

        if (SubscriptionSmartCell.isCandidate(mActivity, bundle)) {
            SubscriptionSmartCell newCell = new SubscriptionSmartCell(mActivity, bundle);
            // The comparison is strict, so a subscription cell (2) cannot displace a newsletter
            // cell (2) chosen earlier but does displace a notification cell (1).
            if (newCell.getPriority() > highestPriority) {
                highestPriority = newCell.getPriority();
                cell = newCell;
            }
        }


        if (highestPriority > -1)
            return cell;

        return null;
    }
}
