/*
 * Builds the main settings screen from R.xml.preferences and keeps its displayed text current: the
 * version summary, the terms-of-use title, the text size and video autoplay summaries, and black
 * titles on enabled items. refreshPreferences runs once in onCreate and again on every resume. The
 * shared-preference listener is registered only between onResume and onPause.
 * onPreferenceTreeClick routes clicks by key to a text size dialog, web pages placed in the host
 * activity's settings_container, or a share chooser. TextSizeDialog reports back through
 * onDialogPositiveClick.
 */
package com.ixrovex.universalnews.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.cyvarix.next.ct.R;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.subscription.util.UIUtilities;
import com.ixrovex.universalnews.BaseActivity;
import com.urbanairship.UAirship;

/**
 * Manages the primary Settings screen.
 */
public class SettingsFragment
    extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener, TextSizeDialog.NoticeDialogListener
{
    /**
     * Set in onAttach, which runs before onCreate, so the helpers called from onCreate can use it.
     */
    private Activity mActivity;

    /**
     * Walks exactly two levels. Every top-level child of the screen must be a PreferenceGroup for
     * the cast to succeed, and only the direct children of each group are recolored; deeper
     * nesting is not visited. Disabled items keep their default title style.
     */
    private void changePreferenceTitleColor() {
        PreferenceGroup pref = getPreferenceScreen();
        int count = pref.getPreferenceCount();
        for (int index = 0; index < count; index++) {
            PreferenceGroup preferenceGroup = (PreferenceGroup) pref.getPreference(index);

            int count1 = preferenceGroup.getPreferenceCount();
            for (int index1 = 0; index1 < count1; index1++) {
                Preference preference = preferenceGroup.getPreference(index1);
                if (preference.isEnabled()) {
                    Spannable spannable = new SpannableString(preference.getTitle());
                    Log.i("CHECK-COLOR", spannable + "");
                    // The span covers the whole title, from index 0 to its length.
                    spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, preference.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    preference.setTitle(spannable);
                }
            }
        }
    }

    /**
     * Refreshes all preferences if the user has updated them.
     */
    private void refreshPreferences() {
        // Set the current app version number
        try {
            // Builds a string such as "4.2 (57)" from versionName "4.2" and versionCode 57.
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            String version = packageInfo.versionName + " (" + packageInfo.versionCode + ')';
            setPreferenceSummary(getString(R.string.pref_key_version), version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The title becomes the base title text followed by the formatted update note.
        if (UIUtilities.showUpdatedSinceTOS(getActivity()))
            setPreferenceTitle(getString(R.string.pref_key_terms_of_use),
                getString(R.string.pref_key_terms_of_use_title) + getString(R.string.tos_update_last_append, getString(R.string.tos_update_last)));

        // Recoloring comes last because setPreferenceTitle replaces a title with a plain string,
        // which would drop an earlier span.
        updateTextSelection();
        changePreferenceTitleColor();
    }

    /**
     * Sets the preference summary text.
     *
     * @param key key of the preference in the Shared Preferences.
     * @param summary summary text of the preference.
     */
    private void setPreferenceSummary(final String key, final String summary) {
        // The key must exist in the loaded screen, since the found preference is used without a
        // check.
        Preference pref = findPreference(key);
        pref.setSummary(summary);
    }

    private void setPreferenceTitle(final String key, final String title) {
        Preference pref = findPreference(key);
        pref.setTitle(title);
    }

    /**
     * Set the video autoplay summary message based on the switch state
     */
    private void setVideoAutoPlaySummary() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Defaults to on when the value has never been stored.
        boolean isVideoAutoPlayOn = sharedPref.getBoolean(mActivity.getResources().getString(R.string.pref_key_video_autoplay), true);
        String autoPlayMsg = isVideoAutoPlayOn ? mActivity.getResources().getString(R.string.pref_video_autoplay_message_on) : mActivity.getResources().getString(R.string.pref_video_autoplay_message_off);
        setPreferenceSummary(getResources().getString(R.string.pref_key_video_autoplay), autoPlayMsg);
    }

    /**
     * Updates the summary message of the Text Selection preference.
     */
    private void updateTextSelection() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Reads a boolean stored under the text size key; true, which is also the default, selects
        // the standard title and false selects the user title.
        String summary = preferences.getBoolean(getActivity().getResources().getString(R.string.pref_key_text_size),
            true) ? getResources().getString(R.string.pref_text_size_title) :
                getResources().getString(R.string.pref_text_size_user_title);
        Preference pref = findPreference(getResources().getString(R.string.pref_key_text_size));
        pref.setSummary(summary);
    }

    /**
     * Called when parent activity is attached.
     */
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Called when activity is created. Sets up screen.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before refreshPreferences and every findPreference call, because they all look
        // up items in this inflated screen.
        addPreferencesFromResource(R.xml.preferences);

        // The privacy policy title set at the end of onCreate is plain, but onResume follows
        // onCreate and its refresh recolors it.
        refreshPreferences();

        PreferenceCategory aboutUsPreferenceCategory = (PreferenceCategory) findPreference("about_us_category");
        Preference uaIdpreference = findPreference("urbanairship_id");

        aboutUsPreferenceCategory.removePreference(uaIdpreference);

        // Hide the video autoplay preference when autoplay is turned off
        if(!AuthManager.Instance.getVideoAutoPlay()) {
            PreferenceCategory displaySettingsPreferenceCategory = (PreferenceCategory) findPreference(getResources().getString(
                R.string.pref_category_text_size_title_key));
            Preference videoAutoplayPreference = findPreference(getResources().getString(R.string.pref_key_video_autoplay));
            displaySettingsPreferenceCategory.removePreference(videoAutoplayPreference);
        } else {
            setVideoAutoPlaySummary();
        }

        Preference privacy_policy = findPreference(getResources().getString(R.string.pref_key_privacy_policy));
        privacy_policy.setTitle(UIUtilities.getUpdateInjectedPPMessage("Privacy Policy"));
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Re-reads the stored text size choice; the negative button leaves the summary unchanged.
        updateTextSelection();
    }

    /**
     * Called when app is paused.
     */
    public void onPause() {
        // Pairs with the registration in onResume, so changes made while paused are not delivered.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Called when a Preference is clicked.
     */
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
        // Stays false only on the version branch, which returns early without calling the base
        // class.
        boolean returnValue = false;

        String key = preference.getKey();

        if (key.equals(getResources().getString(R.string.pref_key_text_size))) {
            // Launch the dialog that asks users what text size to use.
            DialogFragment dialogFragment = TextSizeDialog.newInstance(getActivity(), SettingsFragment.this);
            // Uses the support fragment manager because the dialog is a support DialogFragment,
            // which requires the host to be a BaseActivity.
            dialogFragment.show(((BaseActivity) getActivity()).getSupportFragmentManager(), "dialog");
        } else if (key.equals(getResources().getString(R.string.pref_key_terms_of_use))) {
            if(NetworkUtilities.isOnline(getActivity())) {
                // Show "Terms Of Use"
                InAppWebFragment newFragment =
                    InAppWebFragment.newInstance(1, getResources().getString(R.string.terms_of_use_url));
                // Adding to the back stack lets the activity's popFragment return to this screen.
                getActivity().getFragmentManager().beginTransaction().replace(R.id.settings_container, newFragment).addToBackStack(null).commit();
            } else {
                NetworkUtilities.showOfflineToast(mActivity);
            }
        } else if (key.equals(getResources().getString(R.string.pref_key_privacy_policy))) {
            if(NetworkUtilities.isOnline(getActivity())) {
                // Show "Privacy Policy"
                InAppWebFragment newFragment =
                    InAppWebFragment.newInstance(1, getResources().getString(R.string.privacy_policy_url));
                getActivity().getFragmentManager().beginTransaction().replace(R.id.settings_container, newFragment).addToBackStack(null).commit();
            } else {
                NetworkUtilities.showOfflineToast(mActivity);
            }
        } else if (key.equals(getResources().getString(R.string.pref_key_open_source_licenses))) {
            // Show "Open Source Licenses"
            InAppWebFragment newFragment =
                InAppWebFragment.newInstance(1, getResources().getString(R.string.open_source_licenses_html));
            // Unlike the two URL pages, this one is opened without a connectivity check.
            getActivity().getFragmentManager().beginTransaction().replace(R.id.settings_container, newFragment).addToBackStack(null).commit();
        } else if (key.equals(getResources().getString(R.string.pref_key_version))) {
            // Do nothing since version is updated on resume
            return returnValue;
        } else if (key.equals("urbanairship_id")) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("plain/text");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Urbanairship id");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { });
            // The push channel ID is sent as the message body with an empty recipient list.
            sendIntent.putExtra(Intent.EXTRA_TEXT, UAirship.shared().getPushManager().getChannelId());
            startActivity(Intent.createChooser(sendIntent, "Send an email using..."));
        } else if (key.equals(getResources().getString(R.string.pref_key_video_autoplay))) {
            // Re-reads the stored switch state so the summary matches it.
            setVideoAutoPlaySummary();
        }   

        // Lets the base class handle the click as well, and returns its result.
        returnValue = super.onPreferenceTreeClick(preferenceScreen, preference);
        return returnValue;
    }

    /**
     * Called when app is resumed.
     */
    public void onResume() {
        super.onResume();
        // Registers after super.onResume and before the refresh; onPause undoes this.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        refreshPreferences();
    }

    /**
     * Called when the value of a Shared Preference is changed.
     */
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) 
    {
        // Only the subscription key is handled; its summary becomes the stored string, or empty
        // when absent.
        if (key.equals(getResources().getString(R.string.pref_key_subscription))) {
            Preference pref = findPreference(key);
            pref.setSummary(sharedPreferences.getString(key, ""));
        }
    }
}
