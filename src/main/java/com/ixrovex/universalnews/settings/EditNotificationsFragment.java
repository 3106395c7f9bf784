/*
 * Builds the notification settings screen from XML, plus one switch for each notification segment
 * supplied by the auth manager, and reacts to preference changes while resumed. Toggling the
 * master notifications key enables or disables push through UAUtils. Toggling a segment switch
 * adds or removes its tag, and turning one on also records an opt-in analytics event with the
 * screen source. The change listener is registered in onResume and removed in onPause, which also
 * migrates segment info through the application object.
 */
package com.ixrovex.universalnews.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.notifications.UAUtils;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNotificationsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Captured in onAttach, which runs before onCreate, so onCreate and the change callbacks can
     * use it.
     */
    private Activity mActivity;
    /**
     * Defaults to empty and is replaced only through setSource.
     */
    private String mSource = "";
    /**
     * Each entry is read for "tag_name" and "display_name" strings, and tag_name also serves as
     * the switch's preference key.
     */
    List<JSONObject> mSegments;

    private void changePreferenceTitleColor()
    {
        PreferenceGroup preferenceGroup = getPreferenceScreen();
        int preCount = preferenceGroup.getPreferenceCount();
        for (int x = 0; x < preCount; x++)
        {
            PreferenceGroup endPref = (PreferenceGroup) preferenceGroup.getPreference(x);
            int endCount = endPref.getPreferenceCount();
            for (int y = 0; y < endCount; y++)
            {
                Preference listPref = endPref.getPreference(y);
                if (listPref.isEnabled())
                {
                    Spannable newTitle = new SpannableString(listPref.getTitle());
                    Log.i("CHECK-COLOR", newTitle + "");
                    newTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, listPref.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    listPref.setTitle(newTitle);
                }

            }
        }

    }

    /**
     * Case-insensitive linear scan over the segment tags. An entry without "tag_name" is logged
     * and skipped. Example: with a segment tagged "sports", the key "SPORTS" matches.
     */
    private boolean isSegmentPref(String key)
    {
        boolean retVal = false;
        for(JSONObject segment : mSegments)
        {
            try
            {
                if(segment.getString("tag_name").equalsIgnoreCase(key) ) {
                    retVal = true;break;
                }
            } catch(JSONException ex) { ex.printStackTrace(); }
        }
        return retVal;
    }

    private void populateSegments() {
        for(JSONObject segment : mSegments)
        {
            PreferenceCategory segmentCategory = (PreferenceCategory)findPreference(getString(R.string.pref_category_customize_key));

            SwitchPreference switchPref = new SwitchPreference(getActivity());
            try
            {
                // If either field is missing, the exception skips addPreference, so that segment
                // gets no switch.
                switchPref.setKey(segment.getString("tag_name"));
                switchPref.setTitle(segment.getString("display_name"));
                segmentCategory.addPreference(switchPref);
                // Set after addPreference, once the switch belongs to the hierarchy that holds the
                // master notifications key. Through this dependency the switch is disabled while
                // that key is off.
                switchPref.setDependency(getString(R.string.pref_key_notifications));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Recolors again so the titles of the newly added switches also get the black span.
        changePreferenceTitleColor();
    }

    private void removeSegmentCategory()
    {
        String segmentsKey = getString(R.string.pref_category_customize_key);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        preferenceScreen.removePreference(findPreference(segmentsKey));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.notification_preferences);
        UIUtilities.updateDefaultNotifications(mActivity);

        changePreferenceTitleColor();

        mSegments = AuthManager.Instance.getNotificationSegments(getActivity());
        // An empty list removes the customize category entirely instead of leaving an empty
        // heading.
        if(mSegments.size() == 0)
        {
            removeSegmentCategory();
        }
        else
        {
            populateSegments();
        }
    }


    @Override
    public void onPause()
    {
        // Unregistering here stops changes made while the fragment is paused from reaching it.
        // After that, segment info is migrated through the application object.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        ((UniversalNewsApplication) mActivity.getApplication()).migrateUASegmentInfo();
        super.onPause();
    }


    @Override
    public void onResume()
    {
        super.onResume();

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // The master switch turns push delivery on or off, and every segment switch depends on it.
        if (key.equals(getResources().getString(R.string.pref_key_notifications)))
        {
            if (sharedPreferences.getBoolean(key, false))
            {
                UAUtils.enableNotifications(mActivity);
            }
            else
            {
                UAUtils.disableNotifications(mActivity);
            }
        }

        // Segment switched on or off: update tags, track opt-in
        if( isSegmentPref(key)) {
            // Only turning a segment on is tracked. Turning it off removes the tag without an
            // analytics event.
            if (sharedPreferences.getBoolean(key, false)) {
                UAUtils.addTag(key,
                        UAUtils.getDisplayNameFromKey(key, mSegments));

                OmnitureAnalytics.getSingleInstance().trackSegmentOptAction(getActivity().getApplication() ,
                        mSource ,
                        AuthManager.Instance.isLoggedIn() ,
                        AuthManager.Instance.getMasterId(getActivity()));

            } else {
                UAUtils.removeTag(key,
                        UAUtils.getDisplayNameFromKey(key, mSegments));
            }

        }

        ((UniversalNewsApplication) getActivity().getApplication())
                .setNotificationTrackingState();
    }

    /**
     * Must be called before the fragment is used. The value is sent with segment opt-in analytics
     * and otherwise stays empty.
     */
    public void setSource(String source){
        mSource = source;
    }
}
