/*
 * Front-page cell that offers push notifications for the segment whose display name matches the
 * page name. isCandidate and the constructor both scan the account's notification segments for a
 * match that ignores case, and the constructor keeps the display and tag names for binding. The
 * switch adds or removes the tag through UAUtils and records the choice in shared preferences
 * under the tag name. The cell listens to those preferences, so the latest holder's switch is
 * refreshed from UAUtils whenever that key changes. A separate link opens the full notification
 * settings screen.
 */
package com.ixrovex.universalnews.smartcell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyvarix.next.ct.R;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.frontpages.FrontPageContentItemAdapter;
import com.ixrovex.universalnews.notifications.UAUtils;
import com.ixrovex.universalnews.settings.EditNotificationsActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSmartCell extends SmartCell implements SharedPreferences.OnSharedPreferenceChangeListener{

    private Activity mActivity;

    SharedPreferences mSharedPreferences;

    /**
     * Both stay empty when no segment matches or a segment fails to parse, and binding then
     * formats the strings with an empty name.
     */
    private String mTagName = "";
    private String mDisplayName = "";

    /**
     * Holds only the holder from the most recent getViewHolder call; the preference listener
     * updates that one.
     */
    private ViewHolder mViewHolder;

    private class ViewHolder extends FrontPageContentItemAdapter.ViewHolder {

        public ViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            vTitle = (TextView) itemView.findViewById(R.id.title);
            vDescription = (TextView) itemView.findViewById(R.id.description);
            vSwitch = (SwitchCompat) itemView.findViewById(R.id.notif_switch);
            vOpenNotifications = itemView.findViewById(R.id.open_panel);
            vOpenNotifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayEditNotifications();
                }
            });
        }

        private TextView vTitle;
        private TextView vDescription;
        private SwitchCompat vSwitch;
        private View vOpenNotifications;
    }

    /**
     * The launch is labelled with the "smart cell" source both in the intent extras and in the
     * analytics event.
     */
    private void displayEditNotifications(){
        Intent i = new Intent(mActivity, EditNotificationsActivity.class);

        Bundle args = new Bundle();
        args.putString("source", "smart cell");
        i.putExtras(args);

        mActivity.startActivity(i);

        // Track notification panel open
        OmnitureAnalytics.getSingleInstance().trackNotificationPanelOpenAction(mActivity, "smart cell", AuthManager.Instance.isLoggedIn(), AuthManager.Instance.getMasterId(mActivity));
    }

    public NotificationSmartCell(Activity activity, Bundle item) {
        mActivity = activity;

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

        // Registered in the constructor; onSharedPreferenceChanged reacts to writes under the tag
        // name, including the ones this cell makes itself.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

        List<JSONObject> segments = AuthManager.Instance.getNotificationSegments(activity);

        String pageName = item.getString("smart_cell_page_name_key");

        if(!TextUtils.isEmpty(pageName)){
            for(JSONObject segmentData : segments) {
                try {
                    String displayName = segmentData.getString("display_name");
                    // The first match wins and case is ignored, so a page named "Sports" would
                    // match a segment displayed as "sports".
                    if(pageName.equalsIgnoreCase(displayName)) {
                        mDisplayName = displayName;
                        mTagName = segmentData.getString("tag_name");
                        break;
                    }
                } catch (JSONException e) {
                    // A malformed segment clears both names, and the loop goes on to the next
                    // segment.
                    mDisplayName = "";
                    mTagName = "";
                }
            }
        }
    }

    public static boolean isCandidate(Context context, Bundle item) {
        boolean isCandidate = false;

        String pageName = item.getString("smart_cell_page_name_key");

        // Uses the same match as the constructor but also requires a non-empty display name.
        if(!TextUtils.isEmpty(pageName)){
            List<JSONObject> segments = AuthManager.Instance.getNotificationSegments(context);
            String tagName = null;
            for(JSONObject segmentData : segments) {
                try {
                    String displayName = segmentData.getString("display_name");
                    if(!TextUtils.isEmpty(displayName) &&  pageName.equalsIgnoreCase(displayName)) {
                        tagName = segmentData.getString("tag_name");
                        break;
                    }
                } catch (JSONException e) {
                    // Any segment that fails to parse ends the check with false, even if a later
                    // segment would match.
                    return isCandidate;
                }
            }

            // The cell is offered only when a tag was found and the device does not already have
            // it.
            if(!TextUtils.isEmpty(tagName) && !UAUtils.isTagAdded(tagName)){
                isCandidate = true;
            }
        }

        return isCandidate;
    }

    private void toggleNotificationSegment(boolean isSelected) {
        if (isSelected) {
            UAUtils.addTag(mTagName, mDisplayName);
            // Track segment opt in
            OmnitureAnalytics.getSingleInstance().trackSegmentOptAction(mActivity, "smart cell", AuthManager.Instance.isLoggedIn(), AuthManager.Instance.getMasterId(mActivity));
        } else {
            UAUtils.removeTag(mTagName, mDisplayName);
        }

        SharedPreferences.Editor spe = mSharedPreferences.edit();
        // Because the key is the tag name, this write fires onSharedPreferenceChanged for this
        // cell, which reads the switch state back from UAUtils.
        spe.putBoolean(mTagName, isSelected);
        spe.commit();
    }

    @Override
    public int getPriority() {
        // Lowest of the three cells, so the manager picks it only when no newsletter or
        // subscription cell is chosen.
        return 1;
    }

    @Override
    public ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View fragview = inflater.inflate(R.layout.smart_cell_notification, parent, false);

        mViewHolder = new ViewHolder(fragview, viewType);

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(FrontPageContentItemAdapter.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;

        vh.vTitle.setText(mActivity.getString(R.string.smart_cell_title, mDisplayName));
        vh.vDescription.setText(mActivity.getString(R.string.smart_cell_desc, mDisplayName.toLowerCase()));
        // The switch state comes from UAUtils, not from the boolean stored in preferences.
        vh.vSwitch.setChecked(UAUtils.isTagAdded(mTagName));
        vh.vSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                toggleNotificationSegment(b);
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Case is ignored here because the tag name itself serves as the preference key.
        if(key.equalsIgnoreCase(mTagName)) {
            if(mViewHolder != null) {
                mViewHolder.vSwitch.setChecked(UAUtils.isTagAdded(mTagName));
            }
        }
    }
}
