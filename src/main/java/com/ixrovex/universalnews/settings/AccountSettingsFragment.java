/*
 * Builds the account preference screen from XML and keeps it in step with the login and
 * subscription state held by the auth manager. refreshPreferences rewrites titles, summaries,
 * icons and click listeners, and stops early once the fragment is destroyed. It runs after
 * onCreate, on every resume, after logout and when a subscription restore completes. Login taps
 * either confirm a logout or open the login screen, subscription taps open the offers screen, and
 * restore taps run the restore flow. The last single-sign-on provider name is stored in the
 * "secure_preferences" file and chooses the account icon.
 */
package com.ixrovex.universalnews.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.cyvarix.next.ct.R;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.LoginRegisterActivity;
import com.ixrovex.authentication.inapppurchases.OffersActivity;
import com.ixrovex.authentication.inapppurchases.RestoreSubscriptions;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.OfferDetail;
import com.ixrovex.authentication.subscription.util.ResultsParseUtil;

public class AccountSettingsFragment extends PreferenceFragment
{

    /**
     * Set to this in onCreate, so the anonymous subscription listener can reach the fragment's
     * activity.
     */
    private AccountSettingsFragment mFragment;

    private SharedPreferences mSharedPreferences;

    /**
     * Walks exactly two levels. Every top-level child of the screen is cast to a group, so the XML
     * must keep only groups at that level. Each enabled child gets its title rewrapped in a black
     * foreground span that covers the whole title; disabled children keep the default styling.
     */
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
                    newTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, listPref.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    listPref.setTitle(newTitle);
                }
            }
        }

    }

    /**
     * Read from the is_paywall_enabled boolean resource in onCreate. When it is false, the
     * subscription section is removed and refreshPreferences skips all subscription handling.
     */
    private boolean subscriptionsEnabled;
    /**
     * True from onAttach until onDestroy. It guards refreshPreferences and the restore callback so
     * that neither touches preferences after the fragment is gone.
     */
    private boolean isActive = false;

    private void refreshPreferences()
    {

        if (!isActive)
        {
            return;
        }

        //LOGIN-------------------------------
        final Preference pref = findPreference(getString(R.string.pref_key_account_logstate));
        // The listener is reinstalled on each refresh and replaces the previous one; pref is
        // captured so the handler can retitle it.
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // There are three outcomes: when logged in, a confirmation dialog appears; when
                // logged out and online, the login screen opens; when offline, a toast is shown.
                if (AuthManager.Instance.isLoggedIn())
                {

                    android.app.AlertDialog niftyDialogBuilder = new android.app.AlertDialog.Builder(getActivity())
                            .setCancelable(true)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton("Log Out", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    AuthManager.Instance.logOut(getActivity());
                                    // Clearing the stored provider means the next
                                    // setSSOPreferenceIcon lookup uses an empty provider name.
                                    mSharedPreferences.edit().putString("last_sso_provider", "").apply();

                                    // Refreshes after logout so the account title flips back to
                                    // "Log In" and the account icon is cleared.
                                    refreshPreferences();
                                    Toast.makeText(getActivity(), "You are now logged out", Toast.LENGTH_LONG).show();
                                }
                            })
                            .setTitle("Log Out")
                            .setMessage("Are you sure you want to log out?")
                            .create();


                    niftyDialogBuilder.show();
                }
                else if(NetworkUtilities.isOnline(getActivity()))
                {
                    pref.setTitle("Log In ...");
                    Intent loginIntent = new Intent(getActivity(), LoginRegisterActivity.class);
                    loginIntent.putExtra("k_initial_tab", 1);
                    startActivity(loginIntent);
                }
                else
                {
                    NetworkUtilities.showOfflineToast(getActivity());
                }
                // Runs in every branch, even before the dialog is answered. Returning false leaves
                // the click unconsumed for the default preference handling.
                refreshPreferences();
                return false;
            }
        });

        // When logged in, the account summary shows the display name, and the icon is updated only
        // if a sign-on consumer exists. When logged out, the generic summary is shown and the icon
        // is cleared, because setSSOPreferenceIcon forces icon id 0 when not logged in.
        if (AuthManager.Instance.isLoggedIn())
        {
            setPreferenceSummary(getString(R.string.pref_key_account), AuthManager.Instance.getDisplayName(getActivity()));
            setPreferenceTitle(getString(R.string.pref_key_account_logstate), "Log Out");

            if(AuthManager.Instance.getSignOnConsumer(getActivity()) != null)
            {
                setSSOPreferenceIcon();
            }
        }
        else
        {

            setPreferenceSummary(getString(R.string.pref_key_account), getString(R.string.pref_account_fragment_summary));
            setPreferenceTitle(getString(R.string.pref_key_account_logstate), "Log In");
            setSSOPreferenceIcon();
        }

        if (subscriptionsEnabled)
        {
            // A non-null active offer counts as subscribed: the offer name is shown, the subscribe
            // tap gets no handler and restore is disabled. Otherwise both taps get handlers and
            // restore is re-enabled, so the screen can move between the two states across
            // refreshes.
            OfferDetail offerDetail = AuthManager.Instance.getActiveOffer(getActivity());
            if (offerDetail != null)
            {
                setPreferenceTitle(getString(R.string.pref_key_subscription), getString(R.string.pref_subscribed_title));
                setPreferenceSummary(getString(R.string.pref_key_subscription), offerDetail.getOffer_name());

                findPreference(getString(R.string.pref_key_subscription)).setOnPreferenceClickListener(null);
                findPreference(getString(R.string.pref_key_restore_subscription)).setEnabled(false);
            }
            else
            {
                setPreferenceTitle(getString(R.string.pref_key_subscription), getString(R.string.pref_unsubscribed_title));
                setPreferenceSummary(getString(R.string.pref_key_subscription), null);

                findPreference(getString(R.string.pref_key_subscription)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                {

                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        // Subscription state is read again here at tap time, not taken from the
                        // refresh that installed this listener.
                        if (AuthManager.Instance.isSubscribed())
                        {
                            Toast.makeText(mFragment.getActivity().getApplicationContext(), "You already subscribed", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if(!NetworkUtilities.isOnline(mFragment.getActivity()))
                            {
                                NetworkUtilities.showOfflineToast(mFragment.getActivity());
                            }
                            else
                            {
                                Intent offerIntent = new Intent(getActivity(), OffersActivity.class);
                                offerIntent.putExtra("k_subscription_source", "MenuClick");
                                getActivity().startActivity(offerIntent);
                            }
                        }
                        return true;
                    }
                });

                Preference restorePref = findPreference(getString(R.string.pref_key_restore_subscription));
                restorePref.setEnabled(true);

                restorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                {

                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        // The restore runs with its own dialog enabled. On completion the listener
                        // checks isActive again, because the fragment may have been destroyed
                        // meanwhile, and then refreshes and shows the returned message.
                        new RestoreSubscriptions(getActivity()).setCompletionListener(new AuthManager.CompletionListener()
                        {
                            @Override
                            public void onCompletion(AuthManager.AuthResponse response, String message)
                            {
                                if (!isActive)
                                {
                                    return;
                                }
                                refreshPreferences();
                                showAlertDialog(message);
                            }
                        }).setDialogEnabled(true).start();

                        return true;
                    }
                });
            }
        }

        // Recoloring runs last so it reaches the titles set above. Titles later set to plain
        // strings lose the black span until the next refresh.
        changePreferenceTitleColor();
    }

    /**
     * The key must exist in the loaded hierarchy; otherwise findPreference returns null and the
     * call fails.
     */
    private void setPreferenceSummary(String preferenceKey, String summary)
    {
        Preference pref = findPreference(preferenceKey);
        pref.setSummary(summary);
    }

    private void setPreferenceTitle(String preferenceKey, String title)
    {
        Preference pref = findPreference(preferenceKey);
        pref.setTitle(title);
    }

    /**
     * Looks up an icon id for the stored provider name. An id of 0 clears the icon, and id 0 is
     * forced whenever the user is logged out. Example: logged out with a stored provider gives id
     * 0, so the icon is set to null and the method returns false. The returned flag is ignored by
     * both callers here.
     */
    private boolean setSSOPreferenceIcon()
    {
        boolean isIconSet = false;

        String last_sso_provider_name = mSharedPreferences.getString("last_sso_provider","");
        Preference pref = findPreference(getString(R.string.pref_key_account));

        int iconId = ResultsParseUtil.getIconForProvider(last_sso_provider_name);
        if(!AuthManager.Instance.isLoggedIn())
            iconId = 0;

        if(iconId == 0)
        {
            pref.setIcon(null);
        }
        else
        {
            Drawable icon = getResources().getDrawable(iconId);
            pref.setIcon(icon);
            isIconSet = true;
        }

        return isIconSet;
    }

    /**
     * Shows nothing when the fragment has no activity, for example when a restore completes after
     * detaching.
     */
    private void showAlertDialog(String message)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setNeutralButton("Done", null)
                    .create();
            dialog.show();
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Set before super so the flag is already true when refreshPreferences runs from onCreate.
        isActive = true;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mFragment = this;

        // Must be assigned before refreshPreferences, which reads it for the icon and writes it on
        // logout.
        mSharedPreferences = getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);


        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.account_preferences);
        subscriptionsEnabled = getActivity().getResources().getBoolean(R.bool.is_paywall_enabled);

        if (!subscriptionsEnabled)
        {
            // Removes the whole subscription category. refreshPreferences also skips subscription
            // handling through subscriptionsEnabled, so the removed keys are never looked up.
            getPreferenceScreen().removePreference(findPreference(getString(R.string.pref_key_subscription_settings)));
        }
        refreshPreferences();
    }

    @Override
    public void onDestroy()
    {
        // Cleared before super, so a restore completion that arrives later returns early.
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshPreferences();
    }
}
