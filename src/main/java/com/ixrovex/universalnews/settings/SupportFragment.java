/*
 * Builds the support screen from R.xml.support and recolors enabled titles both at creation and on
 * each resume. Clicks are routed by key: FAQ opens a web page in the host's settings_container,
 * and the two email keys open a chooser prefilled with app, device, subscription and sign-in
 * details. The phone key opens the dialer. The email actions only run when online; otherwise an
 * offline toast is shown. getActiveOfferName supplies the subscription status for both emails, and
 * a shared-preference listener registered between onResume and onPause keeps the subscription
 * summary current.
 */
package com.ixrovex.universalnews.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.cyvarix.next.ct.R;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.OfferDetail;
import com.ixrovex.authentication.subscription.util.UserInterfaceUtilities;

/**
 * Manages the Support screen.
 */
public class SupportFragment
    extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Assigned in onAttach, before onCreate; the support email branch and getActiveOfferName use
     * it as their context.
     */
    private Activity mActivity;

    /**
     * Same two-level walk as in the main settings screen. Each top-level child must be a
     * PreferenceGroup, and only the enabled direct children of each group get a black title span.
     */
    private void changePreferenceTitleColor()
    {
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
                    spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, preference.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    preference.setTitle(spannable);
                }
            }
        }
    }

    /**
     * Refreshes the title colors of the preferences.
     */
    private void refreshPreferences() {
        changePreferenceTitleColor();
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
        // Must precede the refresh, which walks the inflated screen.
        addPreferencesFromResource(R.xml.support);

        refreshPreferences();
    }

    /**
     * Called when app is paused.
     */
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Called when a Preference is clicked.
     */
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
        String key = preference.getKey();

        // The FAQ page opens without a connectivity check and is added to the back stack, so back
        // returns here.
        if (key.equals(getResources().getString(R.string.pref_key_faq))) {
            // Show "Freq Asked Questions"
            InAppWebFragment newFragment =
                InAppWebFragment.newInstance(1, getResources().getString(R.string.faq_html));
            getActivity().getFragmentManager().beginTransaction().replace(R.id.settings_container, newFragment).addToBackStack(null).commit();
        }
        else if (key.equals(getResources().getString(R.string.pref_key_feedback_email))) {
            if (NetworkUtilities.isOnline(getActivity())) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // Stays empty if the package lookup fails, leaving the line as "App version: "
                // with nothing after it.
                String version = "";
                try {
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    version = packageInfo.versionName + " (" + packageInfo.versionCode + ')';
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nav_feedback_email_subject));

                // Yields "non-subscriber" unless a non-empty active offer name exists.
                String subscriptionStatus = getActiveOfferName();
                String signinStatus = AuthManager.Instance.isLoggedIn() ? "signed-in" : "signed-out";

                // format text
                StringBuilder sb = new StringBuilder();
                // Each line ends in a newline and the body ends with a blank line. For example,
                // release "13" on SDK 33 gives "OS version: 13 (33)".
                sb.append("App version: ").append(version).append("\n");
                sb.append("Platform: Android").append("\n");
                sb.append("Publication: ").append(getString(com.ixrovex.tracking.R.string.app_name)).append("\n");
                sb.append("OS version: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")").append("\n");
                sb.append("Device Type: ").append(UserInterfaceUtilities.isTablet(mActivity) ? "tablet" : "phone").append("\n");
                sb.append("Device Model: ").append(Build.MODEL).append("\n");
                sb.append("Device Brand: ").append(Build.MANUFACTURER).append("\n");
                sb.append("Subscription Status: ").append(subscriptionStatus).append("\n");
                sb.append("Sign-in Status: ").append(signinStatus).append("\n").append("\n");
                i.putExtra(Intent.EXTRA_TEXT, sb.toString());
                // A single recipient taken from a string resource.
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.pref_feedback_email_address) });
                startActivity(Intent.createChooser(i, "Send an email using..."));
            } else {
                NetworkUtilities.showOfflineToast(getActivity());
            }
        }
        else if (key.equals(getResources().getString(R.string.pref_key_support_email))) {
            if (NetworkUtilities.isOnline(getActivity())) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String version = "";
                try {
                    PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                    version = packageInfo.versionName + " (" + packageInfo.versionCode + ')';
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.settings_support_email_subject));

                String subscriptionStatus = getActiveOfferName();
                String signinStatus = AuthManager.Instance.isLoggedIn() ? "signed-in" : "signed-out";

                // Get userid
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
                // Null when never stored; appending a null String writes "null", so the body line
                // then reads "Crashlytics UserID: null".
                String userId = sharedPref.getString(mActivity.getResources().getString(R.string.advertising_id_key), null);

                // common strings for tablet and phone support emails
                StringBuilder sb = new StringBuilder();
                // Same details as the feedback email, with Publication before Platform and an
                // extra ID line at the end.
                sb.append("App version: ").append(version).append("\n");
                sb.append("Publication: ").append(getString(com.ixrovex.tracking.R.string.app_name)).append("\n");
                sb.append("Platform: Android").append("\n");
                sb.append("OS version: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")").append("\n");
                sb.append("Device Type: ").append(UserInterfaceUtilities.isTablet(mActivity) ? "tablet" : "phone").append("\n");
                sb.append("Device Model: ").append(Build.MODEL).append("\n");
                sb.append("Device Brand: ").append(Build.MANUFACTURER).append("\n");
                sb.append("Subscription Status: ").append(subscriptionStatus).append("\n");
                sb.append("Sign-in Status: ").append(signinStatus).append("\n");
                sb.append("Crashlytics UserID: ").append(userId).append("\n\n");
                i.putExtra(Intent.EXTRA_TEXT, sb.toString());
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.pref_support_email_address) });
                startActivity(Intent.createChooser(i, "Send an email using..."));
            } else {
                NetworkUtilities.showOfflineToast(mActivity);
            }
        }
        else if (key.equals(getResources().getString(R.string.pref_key_support_phone))) {
            // On devices without telephony the tap does nothing, with no message shown.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                String number = getResources().getString(R.string.pref_support_phone_number_summary);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Trimming strips surrounding whitespace from the resource before it forms the
                // tel: URI. ACTION_DIAL only opens the dialer with the number filled in; it does
                // not place the call.
                intent.setData(Uri.parse("tel:" + number.trim()));
                startActivity(intent);
            }
        }

        // Every branch, including unmatched keys, falls through to the base class.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Called when app is resumed.
     */
    public void onResume()
    {
        super.onResume();
        // Pairs with the unregister in onPause.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        refreshPreferences();
    }

    /**
     * Called when the value of a Shared Preference is changed.
     */
    public void onSharedPreferenceChanged(final SharedPreferences preference, final String key)
    {
        // Only the subscription key is handled, and its preference must be in this screen.
        if (key.equals(getResources().getString(R.string.pref_key_subscription))) {
            Preference pref = findPreference(key);
            pref.setSummary(preference.getString(key, ""));
        }
    }

    /**
     * Returns "non-subscriber" when the user is not subscribed, when there is no active offer, or
     * when the offer name is null or empty. For example, a subscriber whose offer name is "" still
     * gets "non-subscriber".
     */
    String getActiveOfferName() {
        String offerName = "non-subscriber";
        if (AuthManager.Instance.isSubscribed()) {
            OfferDetail activeOfferDetail = AuthManager.Instance.getActiveOffer(mActivity);
            if (null != activeOfferDetail) {
                String activeOfferName = activeOfferDetail.getOffer_name();
                if (!TextUtils.isEmpty(activeOfferName))
                    offerName = activeOfferName;
            }
        }

        return offerName;
    }
}
