/*
 * Runs the app's settings screen: onCreate loads the preference XML and removes rows that the
 * current configuration does not support, and onResume calls refreshSettings to rebuild the
 * account, subscription and consent rows. onPreferenceTreeClick dispatches each click by
 * preference key to a web view, an email chooser, a bottom sheet, a background sync, or the
 * hosting activity through the FragmentInteraction listener. Logout clears the paywall users and
 * resets the two values in the EntitlerPrefs shared preferences before calling refreshSettings, so
 * the rows show the signed-out state. mContext and listener are assigned in onAttach, and the
 * click and refresh paths expect the fragment to be attached when they run.
 */
package com.dorbeza.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.Callback;
import com.auth0.android.provider.WebAuthProvider;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dorbeza.R;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.config.AppConfig;
import com.dorbeza.config.SettingsConfig;
import com.dorbeza.settings.ConsentHelper;
import com.main.paywall.PaywallConfig;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.model.EntitlementLevel;
import com.main.paywall.model.SubscriptionSourceType;
import com.main.paywall.ui.LoginActivity;
import com.main.paywall.util.NavigaHelper;
import com.selrator.IMainApp;
import com.selrator.articles.ArticlesActivity;
import com.selrator.config.Auth0Config;
import com.selrator.config.DefaultConfigManager;
import com.selrator.settings.BasePrefUtils;
import com.selrator.settings.UserPreferencesObserver;
import com.selrator.settings.WlPreferenceV1;
import com.selrator.sync.SyncSettings;
import com.selrator.sync.Syncer;
import com.selrator.sync.SyncerProvider;
import com.selrator.webview.WebViewActivity;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.evrerel.adsinf.util.UIUtil;
import com.evrerel.android.commons.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The string constants are preference keys that match the settings XML and are switched on in
 * onPreferenceTreeClick. PREF_ENTITLER is the exception: it names a shared-preferences file, and
 * PREF_ENTITLER_LEVEL_KEY and PREF_ENTITLER_SOURCE_KEY are keys inside that file.
 */
public class SettingsFragment extends PreferenceFragment {
    public static final String PREF_DO_NOT_SELL_MY_INFO = "prefDoNotSellMyInfo";
    public static final String PREF_CA_COLLECTION_NOTICE = "prefCaCollectionNotice";
    public static final String PREF_LOGIN_FAQ = "prefLoginFaq";
    public static final String PREF_OFFLINE_READING_CATEGORY = "prefCatSync";
    public static final String PREF_CAT_ABOUT = "prefCatAbout";
    public static final String PREF_LOGIN_HELP = "prefLoginHelp";
    public static final String PREF_CONTACT_US = "prefContactUs";
    public static final String PREF_FAQ = "prefFAQ";
    public static final String PREF_TERMS_OF_SERVICE = "prefTermsOfService";
    public static final String PREF_PRIVACY_AND_TERMS = "prefPrivacyAndTerms";
    public static final String PREF_RESET_PASSWORD = "prefResetPassword";
    public static final String PREF_OFFLINE_READING_SWITCH = "prefOfflineReading";
    public static final String PREF_DOWNLOAD_NOW = "prefDownloadNow";
    public static final String PREF_OFFLINE_READING = "prefOfflineReadingPreferences";
    /**
     * processLogOut writes this file and refreshSettings reads it. Both open it with MODE_PRIVATE
     * under this same name.
     */
    public static final String PREF_ENTITLER = "EntitlerPrefs";
    public static final String PREF_ENTITLER_LEVEL_KEY = "entitlementLevel";
    public static final String PREF_ENTITLER_SOURCE_KEY = "sourceType";
    public static final String PREF_LINK_ACCOUNT = "prefLinkAccount";
    public static final String PREF_BUY_SUBSCRIPTION = "prefBuySubscription";
    public final static String PREF_SUBSCRIPTION_TYPE = "prefSubscriptionType";
    /**
     * One row serves both directions. It opens the login screen when nobody is signed in and asks
     * to log out when a user is, as processLogOutOpenDialog decides.
     */
    private static final String PREF_LOGIN = "prefLogin";
    public static final String PREF_MANAGE_APP_SUBSCRIPTION = "prefManageAppSubscription";
    public static final String PREF_DELETE_ACCOUNT = "prefDeleteAccount";
    public static final String PREF_MANAGE_PRINT_DIGITAL_SUBSCRIPTION = "prefManagePrintDigitalSubscription";
    /**
     * The pattern gives weekday, month, day, 24-hour time, zone and year. The locale is taken
     * once, when the class loads, so a later locale change does not affect this static formatter.
     */
    public static final SimpleDateFormat LAST_DOWNLOADED_TIME_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.getDefault());
    /**
     * Set in onAttach only when the host implements FragmentInteraction, and cleared in onDetach.
     * It stays null for any other host.
     */
    private FragmentInteraction listener;
    /**
     * Holds the result of subscribeToSyncRunningStatus. It is null when no sync-status observable
     * was available, and onDestroy unsubscribes it.
     */
    private Subscription syncStatusSubscription;
    /**
     * Built in onCreate from the applink domain string. The print/digital subscription row opens
     * it.
     */
    private String manageDigitalPrintSubURL;
    /**
     * Created in onCreate. Only the confirmed-logout path uses it, to clear the ElriFen profile
     * id.
     */
    private AnalyticsUtils analyticsUtils = null;
    /**
     * Context received in onAttach(Context). Most config lookups, shared-preferences access and
     * activity starts in this class go through it.
     */
    private Context mContext;
    /**
     * Read from the settings config in onCreate. When true, the do-not-sell row is shown and its
     * click opens the consent helper's screen instead of an article view.
     */
    private boolean mOsanoEnabled = false;
    /**
     * Created and set up only when mOsanoEnabled is true. caCollectionNotice reaches it only under
     * that same flag.
     */
    private ConsentHelper mConsentHelper;
    /**
     * Step index for the delete-account confirmation sheet. Each opening of the sheet resets it to
     * 0, and it counts up to 4.
     */
    private int buttonCounter = 0;

    /**
     * Selects which configured address createEmailIntent sends to.
     */
    enum EmailType {
        CONTACT_US,
        LOGIN_HELP
    }

    ;

    /**
     * Opens the page behind the do-not-sell row or the collection-notice row. Each URL and title
     * is read from the app's settings config. A NullPointerException anywhere in that chain, such
     * as a null settings object, falls back to the matching string resource.
     */
    private void caCollectionNotice(Preference pref) {
        // Both values start empty. A key matching neither constant reaches the else branch and
        // launches the article view with an empty url and title.
        String url = "";
        String title = "";

        if (pref.getKey().equals(PREF_DO_NOT_SELL_MY_INFO)) {
            try {
                // The cast chain requires the application to be an IMainApp whose config manager
                // is a DefaultConfigManager returning this package's AppConfig. A different type
                // would throw ClassCastException, which these catch blocks do not handle.
                url = ((AppConfig) ((DefaultConfigManager) ((IMainApp) mContext.getApplicationContext()).getConfigManager()).getAppConfig()).getSettings().getDoNotSellMyInfoURL();
            } catch (NullPointerException npe) {
                url = getString(R.string.pref_do_not_sell_my_info_url);
            }

            try {
                title = ((AppConfig) ((DefaultConfigManager) ((IMainApp) mContext.getApplicationContext()).getConfigManager()).getAppConfig()).getSettings().getDoNotSellMyInfoTitle();
            } catch (NullPointerException npe) {
                title = getString(R.string.pref_do_not_sell_my_info);
            }

            // With the consent flag set, the consent helper shows its own screen from the host
            // activity, and no article intent is built for this row.
            if (mOsanoEnabled) {
                mConsentHelper.loadConsentScreen(getActivity(), true);
            } else {
                // createIntent takes the url both on its own and inside a list. Here the list
                // holds only that one url.
                List<String> urlArrayList = new ArrayList<String>(1);
                urlArrayList.add(url);

                // Opens the page in LatArticlesActivity, with LatGalleryActivity as the second
                // activity class. The remaining null and false arguments are passed through to
                // ArticlesActivity.createIntent unchanged.
                Intent intent = ArticlesActivity.createIntent(getActivity(),
                        LatArticlesActivity.class,
                        LatGalleryActivity.class,
                        url,
                        urlArrayList,
                        title,
                        null,
                        false);
                getActivity().startActivity(intent);
            }

        } else {

            // Only the collection-notice key replaces the empty defaults. The article view below
            // is launched in either case.
            if (pref.getKey().equals(PREF_CA_COLLECTION_NOTICE)) {
                try {
                    url = ((AppConfig) ((DefaultConfigManager) ((IMainApp) mContext.getApplicationContext()).getConfigManager()).getAppConfig()).getSettings().getCaCollectionNoticeURL();
                } catch (NullPointerException npe) {
                    url = getString(R.string.pref_ca_collection_notice_url);
                }

                try {
                    title = ((AppConfig) ((DefaultConfigManager) ((IMainApp) mContext.getApplicationContext()).getConfigManager()).getAppConfig()).getSettings().getCaCollectionNoticeTitle();
                } catch (NullPointerException npe) {
                    title = getString(R.string.pref_ca_collection_notice);
                }
            }

            List<String> urlArrayList = new ArrayList<String>(1);
            urlArrayList.add(url);

            Intent intent = ArticlesActivity.createIntent(getActivity(),
                    LatArticlesActivity.class,
                    LatGalleryActivity.class,
                    url,
                    urlArrayList,
                    title,
                    null,
                    false);

            getActivity().startActivity(intent);
        }
    }

    /**
     * Builds an email intent addressed to a configured URL, with a block of device and account
     * diagnostics as its body, and shows it through a chooser.
     */
    private void createEmailIntent(SettingsConfig config, EmailType type) {
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("plain/text");

        String toURL = "";
        String emailBodyString;

        Activity activity = getActivity();

        // If the package lookup fails, the version stays empty. Otherwise it reads as the version
        // name with the version code in brackets, for example "2.4.1 (241)".
        String versionName = "";
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName + " (" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        PaywallHelper paywallHelper = PaywallHelper.getInstance();

        // Premium takes precedence over billing state. An active store subscription gives
        // "Subscriber", but a user who is also premium is reported as "Premium".
        String subscriptionStatus = paywallHelper.getBillingHelper().isSubscriptionActive() ? "Subscriber" : "non-subscriber";
        if (paywallHelper.isPremiumUser()) {
            subscriptionStatus = "Premium";
        }

        String signinStatus = paywallHelper.isUserLoggedIn() ? "signed-in" : "signed-out";

        // One labelled line per fact, followed by a blank line so the user's own text starts below
        // the block. The device type comes from UIUtil.isPhone, and the last line carries the
        // unique device id.
        emailBodyString = "App version: " + versionName + "\n" +
                "Publication: " + getString(R.string.app_name) + "\n" +
                "Platform: Android\n" +
                "OS version: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")" + "\n" +
                "Device Type: " + (UIUtil.isPhone(activity) ? "phone" : "tablet") + "\n" +
                "Device Model: " + Build.MODEL + "\n" +
                "Device Brand: " + Build.MANUFACTURER + "\n" +
                "Subscription Status: " + subscriptionStatus + "\n" +
                "Sign-in Status: " + signinStatus + "\n" +
                "Crashlytics UserID: " + DeviceUtils.getUniqueDeviceId(activity) + "\n\n";

        // Both enum values are covered. toURL would stay empty only for a value added later
        // without its own case.
        switch (type) {
            case CONTACT_US:
                toURL = config.getContactUrl();
                break;
            case LOGIN_HELP:
                toURL = config.getLoginHelpUrl();
                break;
        }

        emailIntent.setData(Uri.parse(toURL + "&body=" + emailBodyString));
        mContext.startActivity(Intent.createChooser(emailIntent, "Send an email using..."));
    }

    /**
     * Called from onCreate when the paywall is turned off. The subscriptions category and the
     * subscription-type category are used without null checks, so both must exist in the settings
     * XML.
     */
    private void hideSubscriptionSettings() {
        final PreferenceCategory subscriptionsPreferenceCategory = (PreferenceCategory) findPreference("prefCatSubscriptions");
        Preference myPref = findPreference(PREF_BUY_SUBSCRIPTION);
        subscriptionsPreferenceCategory.removePreference(myPref);
        // With the buy row gone, the category keeps only account rows, so its title is replaced
        // with a fixed "Account".
        subscriptionsPreferenceCategory.setTitle("Account");

        PreferenceCategory subscriptionTypePreferenceCategory = (PreferenceCategory) findPreference("prefCatSubscriptionType");
        getPreferenceScreen().removePreference(subscriptionTypePreferenceCategory);

        PreferenceCategory aboutPreferenceCategory = (PreferenceCategory) findPreference("prefCatAbout");

        Preference pFAQPref = findPreference(PREF_FAQ);
        Preference pLinkPref = findPreference(PREF_LINK_ACCOUNT);

        // The FAQ and link-account rows may already be gone. onCreate removes the link row when no
        // activation link is configured, so both rows are checked for null.
        if (pFAQPref != null)
            aboutPreferenceCategory.removePreference(pFAQPref);

        if (pLinkPref != null)
            aboutPreferenceCategory.removePreference(pLinkPref);
    }

    /**
     * Ends the Auth0 web session, but only when the config says Auth0 is in use. The outcome is
     * only logged, under the tag "DEBUGG", and nothing in the fragment waits for it.
     */
    private void logOutWithAuth0() {
        final com.selrator.config.AppConfig config = ((IMainApp) getActivity().getApplication()).getConfigManager().getAppConfig();


        Auth0Config auth0Config = config.getAuth0();
        if (config.isAuth0()) {
            final Auth0 account = new Auth0(auth0Config.getClientId(), auth0Config.getDomain());
            // Opens the provider's logout page using the configured scheme for the return
            // redirect. The callback arrives asynchronously, after processLogOut has already
            // returned.
            WebAuthProvider.logout(account)
                    .withScheme(auth0Config.getScheme())
                    .start(getContext(), new Callback<Void, AuthenticationException>() {
                        @Override
                        public void onFailure(AuthenticationException error) {
                            Log.d("DEBUGG", error.getMessage());
                        }

                        @Override
                        public void onSuccess(Void credentials) {
                            Log.d("DEBUGG", "YES");
                        }
                    });
        }
    }

    /**
     * Final step of the delete-account sheet. It does nothing when no user is logged in.
     */
    private void logoutUserAndOpenWebForm() {
        PaywallHelper paywallHelper = PaywallHelper.getInstance();
        User user = paywallHelper.getLoggedInUser();
        if (user != null) {
            // Logging out first clears local account state and refreshes the rows, so the screen
            // is already signed-out when the deletion form opens.
            processLogOut(user);

            AppConfig config = (AppConfig) ((DefaultConfigManager) ((IMainApp) mContext.getApplicationContext()).getConfigManager()).getAppConfig();
            String accountDeletionUrl = config.getAccountDeletionUrl();

            openWebView(accountDeletionUrl);
        }
    }


    /**
     * Factory used by hosts. The fragment needs no arguments, and all state comes from config and
     * helpers in onCreate.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Shows a multi-step confirmation sheet. Only after the confirm button has been pressed enough
     * times does logoutUserAndOpenWebForm run.
     */
    private void openDeleteAccountBottomSheet() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialogTheme);
        // The fragment container is passed only to supply layout parameters. attachToRoot is false
        // because setContentView attaches the view to the dialog.
        View bottomSheetView = LayoutInflater.from(mContext.getApplicationContext())
                .inflate(
                        R.layout.bottom_sheet_delete_account,
                        (ViewGroup) getActivity().findViewById(R.id.fragment_container),
                        false
                );

        // Reset on every opening, so a sheet cancelled midway starts again from the first step.
        buttonCounter = 0;

        Button deleteAccount = bottomSheetView.findViewById(R.id.confirm_delete_account_button);
        Button cancelDelete = bottomSheetView.findViewById(R.id.cancel_delete_account);

        TextView deleteAccountSubTitle = bottomSheetView.findViewById(R.id.subtitle_delete_account);
        TextView deleteAccountTitle = bottomSheetView.findViewById(R.id.title_delete_account);

        cancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press advances one step. At 0 the sheet shows title_2 and the counter
                // becomes 1, and so on up to 3, which shows title_5 and sets 4. The press made at
                // 4 closes the sheet and starts logout and deletion. That makes five presses in
                // total, while cancel dismisses at any step.
                switch (buttonCounter) {
                    case 0: {
                        deleteAccountTitle.setText(getString(R.string.delete_account_title_2));
                        deleteAccountSubTitle.setText(getString(R.string.delete_account_subtitle_2));
                        buttonCounter++;
                    }
                    break;
                    case 1: {
                        deleteAccountTitle.setText(getString(R.string.delete_account_title_3));
                        deleteAccountSubTitle.setText(getString(R.string.delete_account_subtitle_3));
                        buttonCounter++;
                    }
                    break;
                    case 2: {
                        deleteAccountTitle.setText(getString(R.string.delete_account_title_4));
                        deleteAccountSubTitle.setText(getString(R.string.delete_account_subtitle_4));
                        buttonCounter++;
                    }
                    break;
                    case 3: {
                        deleteAccountTitle.setText(getString(R.string.delete_account_title_5));
                        deleteAccountSubTitle.setText(getString(R.string.delete_account_subtitle_5));
                        buttonCounter++;
                    }
                    break;
                    // The counter is not incremented here. The sheet is dismissed, so no further
                    // press can reach this case.
                    case 4: {
                        bottomSheetDialog.dismiss();
                        logoutUserAndOpenWebForm();
                    }
                }
            }
        });

        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    /**
     * Shows a sheet that either opens the store's subscription-management page or is cancelled.
     */
    private void openManageAppSubscriptionBottomSheet() {
        final BottomSheetDialog manageAppSubBottomSheet = new BottomSheetDialog(mContext, R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(mContext.getApplicationContext())
                .inflate(
                        R.layout.manage_app_sub_bottom_sheet_layout,
                        (ViewGroup) getActivity().findViewById(R.id.fragment_container),
                        false
                );

        Button openManageSubFlowFromPlayStore = bottomSheetView.findViewById(R.id.open_play_store_button);
        Button cancelManageAppSub = bottomSheetView.findViewById(R.id.cancel_button);

        cancelManageAppSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manageAppSubBottomSheet.dismiss();
            }
        });

        openManageSubFlowFromPlayStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setPackage limits resolution to the store app named in resources. If that app is
                // missing, resolveActivity returns null and a toast is shown instead of launching.
                Intent intent = new Intent(Intent.ACTION_VIEW);

                String deepLink = getString(R.string.manage_app_sub_google_play_store_subscriptions_deep_link);

                intent.setData(Uri.parse(deepLink));
                intent.setPackage(getString(R.string.manage_app_sub_google_plays_store_package));

                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(mContext, getString(R.string.manage_app_sub_no_play_store_found_error_message), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Starting expanded and skipping the collapsed state means a downward drag hides the sheet
        // instead of stopping halfway.
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = manageAppSubBottomSheet.getBehavior();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setSkipCollapsed(true);

        manageAppSubBottomSheet.setContentView(bottomSheetView);
        manageAppSubBottomSheet.show();
    }

    /**
     * Passes the url to WebViewActivity under the "web_url_param" extra. There is no null check
     * here, so the callers decide whether to skip a missing url.
     */
    private void openWebView(String url) {
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("web_url_param", url);
        mContext.startActivity(i);
    }

    /**
     * Shared logout routine, used by the confirmation dialog and by account deletion. It wraps the
     * work in the host's progress indicator, so it needs listener to be set.
     */
    private void processLogOut(User user) {
        listener.showProgress(true);
        PaywallHelper.getInstance().cleanUsers();

        // clear entitler values
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_ENTITLER, Context.MODE_PRIVATE);
        // apply() updates the in-memory values at once and writes to disk later. That is why
        // refreshSettings, called next, already reads the UNKNOWN level.
        sharedPreferences.edit()
                .putString(PREF_ENTITLER_LEVEL_KEY, EntitlementLevel.UNKNOWN_ENTITLEMENT_LEVEL.getDescription())
                .putString(PREF_ENTITLER_SOURCE_KEY, SubscriptionSourceType.UNKNOWN.getSource())
                .apply();

        // Rebuilds the rows right away so the login row and subscription rows reflect the logout
        // before the screen is resumed again.
        refreshSettings();
        BasePrefUtils.resetPrefTopics(getActivity());
        // Only users whose getSingedInThrough value is "AUTH0_WEBVIEW" get the web logout, the
        // removal of the ad-free state and the subscription cleanup.
        if (user.getSingedInThrough().equals("AUTH0_WEBVIEW")){
            logOutWithAuth0();

            // remove ads-free
            NavigaHelper.getInstance().removeAdFree();

            // Any null along the billing helper, the cached subscription or its signature is
            // printed and skipped. Otherwise, when the signature matches the fixed literal
            // ignoring case, the stored subscription is deleted and read back from the database.
            try {
                if (PaywallHelper.getInstance().getBillingHelper().getCachedSubscription().getSignature().equalsIgnoreCase("NavigaSub")) {
                    DataHelper.cleanupSubscriptionInDB();
                    DataHelper.readSubscriptionFromDB();
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        // The progress indicator is hidden without waiting for the asynchronous web logout started
        // above.
        listener.showProgress(false);
    }

    /**
     * Confirms before logging out a signed-in user. With no user, it opens LoginActivity instead,
     * which is how the same row also works for signing in.
     */
    private void processLogOutOpenDialog() {
        PaywallHelper paywallHelper = PaywallHelper.getInstance();
        final User user = paywallHelper.getLoggedInUser();

        String toDisplay = "";
        if (user != null) {
            // An empty or null display name leaves the suffix empty. Otherwise the message reads
            // "...log out as <trimmed name> ?".
            if (!TextUtils.isEmpty(user.getDisplayName()))
                toDisplay = " as " + user.getDisplayName().trim();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage("Are you sure you want to log out" + toDisplay + " ?");
            // Not cancellable, so back or an outside tap does nothing and only yes or no closes
            // it. No only dismisses the dialog.
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton("yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            processLogOut(user);
                            // The ElriFen profile id is cleared only after a confirmed logout.
                            if (analyticsUtils != null) {
                                analyticsUtils.clearElriFenProfileId();
                            }
                        }
                    });
            alertDialogBuilder.setNegativeButton("no", null);
            alertDialogBuilder.create().show();
        } else {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
        }
    }

    /**
     * Reconciles the account, subscription and privacy rows with the current paywall state. It
     * adds or removes rows rather than just hiding them, so it is called from onResume and after
     * logout.
     */
    private void refreshSettings() {
        PaywallHelper mHelper = PaywallHelper.getInstance();
        // Despite the variable name, this is the subscriptions category, the one that holds the
        // buy, manage-app and print/digital rows.
        final PreferenceCategory aboutPreferenceCategory = (PreferenceCategory) findPreference("prefCatSubscriptions");
        Preference myPref = findPreference(PREF_BUY_SUBSCRIPTION);
        Preference logInPref = findPreference(PREF_LOGIN);
        Preference deleteAccountPref = findPreference(PREF_DELETE_ACCOUNT);
        Preference mAppSubPref = findPreference(PREF_MANAGE_APP_SUBSCRIPTION);
        Preference mPrintDigitalSubPref = findPreference(PREF_MANAGE_PRINT_DIGITAL_SUBSCRIPTION);

        PaywallConfig paywallConfig = ((AppConfig) ((IMainApp) getActivity().getApplicationContext()).getConfigManager().getAppConfig()).getPaywall();

        // Everything about the account and subscription rows runs only when the login row exists
        // in the tree.
        if (logInPref != null) {

            final boolean isPremium = mHelper.isPremiumUser();
            final User user = mHelper.getLoggedInUser();

            String email = "";
            String subscriptionTitle = "";

            // Premium users lose the buy row. Non-premium users get it back, built in code, when
            // it is missing and the paywall is turned on, so after a logout it reappears.
            if (isPremium) { // Remove Now Subscription Item for Users with Sub
                if (aboutPreferenceCategory != null) {
                    if (myPref != null) {
                        aboutPreferenceCategory.removePreference(myPref);
                    }
                }
            } else {
                if (aboutPreferenceCategory != null) { // Show Buy Subscription if No Sub
                    if (myPref == null) {
                        myPref = new WlPreferenceV1(getActivity(), null);
                        myPref.setKey(PREF_BUY_SUBSCRIPTION);
                        myPref.setTitle(R.string.pref_buy_subscription);

                        if (paywallConfig.isTurnedOn())
                            aboutPreferenceCategory.addPreference(myPref);
                    }
                }
            }

            // A signed-out user has no account to delete, so the delete row is taken out of the
            // support category.
            if (!mHelper.isUserLoggedIn()) {
                PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("prefCatSupport");

                if (deleteAccountPref != null) {
                    aboutCategory.removePreference(deleteAccountPref);
                }
            }

            // The summary is built from the display name plus a suffix for each login type that
            // reports true. The checks are independent, so suffixes can stack. An empty or "null"
            // name becomes "Signed in via …"; for example a null name with Auth0 gives "Signed in
            // via Auth0".
            if (mHelper.isUserLoggedIn()) {

                logInPref.setTitle("Click to log out");
                email = user.getDisplayName();

                if (mHelper.isFacebookLogin()) {
                    if (email != null && !email.equals("") && !email.equals("null")) {
                        email = email + " (via Facebook)";
                    } else {
                        email = "Signed in via Facebook";
                    }
                }

                if (mHelper.isTwitterLogin()) {
                    if (email != null && !email.equals("") && !email.equals("null")) {
                        email = email + " (via Twitter)";
                    } else {
                        email = "Signed in via Twitter";
                    }
                }

                if(mHelper.isAuth0Login()) {
                    if (email != null && !email.equals("") && !email.equals("null")) {
                        email = email + " (via Auth0)";
                    } else {
                        email = "Signed in via Auth0";
                    }
                }

                // Reached empty only when no login type matched and the display name was empty or
                // null. In that case the user id is shown instead.
                if (TextUtils.isEmpty(email)) {
                    email = user.getUserId();
                }

                logInPref.setSummary(email);
            } else {
                logInPref.setTitle(getString(R.string.pref_signin_or_create_account));
                logInPref.setSummary("");
            }

            // The stored level is the default summary of the subscription-type row. Logout resets
            // it to the UNKNOWN description.
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_ENTITLER, Context.MODE_PRIVATE);
            String entitlementLevel = sharedPreferences.getString(PREF_ENTITLER_LEVEL_KEY, EntitlementLevel.UNKNOWN_ENTITLEMENT_LEVEL.getDescription());

            // The row title defaults to the app name. An empty name switches the title to the
            // UNKNOWN description and blanks the summary.
            subscriptionTitle = getResources().getString(R.string.app_name);
            //If none set by default the unknown on config.
            if (subscriptionTitle == null || subscriptionTitle.isEmpty()) {
                subscriptionTitle = EntitlementLevel.UNKNOWN_ENTITLEMENT_LEVEL.getDescription();
                entitlementLevel = "";
            }
            // For store subscriptions the title becomes the PLAY_STORE description. The summary is
            // then derived from whichever configured SKU the user's purchase matches.
            if (mHelper.isAppSubscription()) {
                subscriptionTitle = EntitlementLevel.PLAY_STORE.getDescription();
                List<String> skus = new ArrayList<>();
                String monthlyOffer = mHelper.getAppConfig().getAuth0().getMonthlyOffer();
                if (monthlyOffer != null) {
                    skus.add(monthlyOffer);
                }
                // Fixed ids map directly, and any other matching SKU counts as monthly only if it
                // equals the configured monthly offer. For example, with valid SKUs
                // ["annualsub","promo1"] and monthly offer "promo1", a purchase of promo1 gives
                // "Monthly Subscription". A later match in the list overwrites an earlier one.
                for (String sku : mHelper.getAppConfig().getPaywall().getValidSkusForAccess()) {
                    if (mHelper.isSkuEqualsTo(sku)) {
                        switch (sku) {
                            case "annualsub":
                                entitlementLevel = "Annual Subscription";
                                break;
                            case "monthlysub":
                                entitlementLevel = "Monthly Subscription";
                                break;
                            default:
                                if (skus.contains(sku))
                                    entitlementLevel = "Monthly Subscription";
                                else
                                    entitlementLevel = "Annual Subscription";
                                break;

                        }
                    }
                }

            }

            // The row shows the resolved title and summary. If the row is absent, nothing is
            // shown.
            Preference pref = this.findPreference(PREF_SUBSCRIPTION_TYPE);
            if (pref != null) {
                if (subscriptionTitle != null) {
                    pref.setTitle(subscriptionTitle);
                }
                if (entitlementLevel != null) {
                    pref.setSummary(entitlementLevel);
                }
            }

            // The manage-app row applies only to store subscriptions.
            if (!mHelper.isAppSubscription() && mAppSubPref != null) {
                aboutPreferenceCategory.removePreference(mAppSubPref);
            }

            // Print/digital management is shown only to premium users.
            if (mPrintDigitalSubPref != null && !isPremium && aboutPreferenceCategory != null) {
                aboutPreferenceCategory.removePreference(mPrintDigitalSubPref);
            }

            // Rebuilds the manage rows for a premium user who has neither, for example after
            // becoming premium once logout removed them. The print/digital row is always added,
            // and the app row only for store subscriptions.
            if (mAppSubPref == null && mPrintDigitalSubPref == null && isPremium && aboutPreferenceCategory != null) {
                mPrintDigitalSubPref = new WlPreferenceV1(getActivity(), null);
                mPrintDigitalSubPref.setKey(PREF_MANAGE_PRINT_DIGITAL_SUBSCRIPTION);
                mPrintDigitalSubPref.setTitle(R.string.manage_print_digital_sub_settings_title);
                aboutPreferenceCategory.addPreference(mPrintDigitalSubPref);

                if (mHelper.isAppSubscription()) {
                    mAppSubPref = new WlPreferenceV1(getActivity(), null);
                    mAppSubPref.setKey(PREF_MANAGE_APP_SUBSCRIPTION);
                    mAppSubPref.setTitle(R.string.manage_app_sub_title);
                    aboutPreferenceCategory.addPreference(mAppSubPref);
                }
            }
        }

        // The title starts from the string resource and is replaced by the config value. A
        // NullPointerException from a missing settings object keeps the resource title.
        String doNotSellTitle = getString(R.string.pref_do_not_sell_my_info);
        Preference mPref = findPreference(PREF_DO_NOT_SELL_MY_INFO);

        try {
            doNotSellTitle = ((AppConfig) ((DefaultConfigManager) ((IMainApp) mContext.getApplicationContext()).getConfigManager()).getAppConfig()).getSettings().getDoNotSellMyInfoTitle();
        } catch (NullPointerException npe) {
        }

        PreferenceCategory pCategory = (PreferenceCategory) findPreference("prefCatAbout");
        // An existing row keeps its own title. Only a row created here gets doNotSellTitle.
        if (mPref == null) {
            mPref = new WlPreferenceV1(getActivity(), null);
            mPref.setKey(PREF_DO_NOT_SELL_MY_INFO);
            mPref.setTitle(doNotSellTitle);
        }
        // The row appears only with the consent flag set. Removing a row that is not in the
        // category just returns false.
        if (mOsanoEnabled) {
            pCategory.addPreference(mPref);
        } else {
            pCategory.removePreference(mPref);
        }

        // Remove old CCPA link
        Preference pCCPAPref = findPreference(PREF_CA_COLLECTION_NOTICE);
        if (pCCPAPref != null)
            pCategory.removePreference(pCCPAPref);
    }


    /**
     * A key not present in the tree is ignored, so callers need not check whether a row was
     * removed.
     */
    private void setPrefEnabled(String key, boolean enabled) {
        Preference pref = findPreference(key);
        if (pref != null) {
            pref.setEnabled(enabled);
        }
    }

    /**
     * Keeps the download row in step with the app's sync-running observable. It returns null when
     * the activity is gone or finishing, when the application context is not a
     * UserPreferencesObserver, or when it offers no observable.
     */
    private Subscription subscribeToSyncRunningStatus(Activity activity, final Preference downloadNowPreference) {
        if (activity != null && !activity.isFinishing()) {
            final Context context = activity.getApplicationContext();
            if (context instanceof UserPreferencesObserver) {
                final Observable<Boolean> isRunningObservable = ((UserPreferencesObserver) context).isSyncInProgress();
                if (isRunningObservable != null) {
                    return isRunningObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isRunning) {
                            // Values that arrive after the activity has gone are dropped, because
                            // updateSyncPreferenceState reads through getActivity and
                            // findPreference.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                if (isRunning) {
                                    updateSyncPreferenceState(context, downloadNowPreference, true);
                                } else {
                                    updateSyncPreferenceState(context, downloadNowPreference, false);
                                }
                            }
                        }
                    });
                }
            }
        }
        return null;
    }

    /**
     * Marks the download row as running immediately, then runs the app's Syncer on an io thread.
     * Nothing happens unless the application context is a SyncerProvider.
     */
    private void syncNow(Activity activity, final Preference downloadNowPreference) {
        if (activity != null && !activity.isFinishing()) {
            final Context context = activity.getApplicationContext();
            if (context instanceof SyncerProvider) {
                updateSyncPreferenceState(context, downloadNowPreference, true);
                Single.fromCallable(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Syncer syncer = ((SyncerProvider) context).getSyncer();
                        syncer.sync(context, null);
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void ignored) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the error is logged and the row returns to idle, if the
                        // activity is still alive.
                        Log.e("SettingsFragment", "Sync failed", throwable);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            updateSyncPreferenceState(context, downloadNowPreference, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * By the time the click reaches onPreferenceTreeClick the switch has already toggled, so
     * isChecked is the new state. Both dependent rows follow it.
     */
    private void toggleOfflineReading(Preference preference) {
        SwitchPreference switchPreference = (SwitchPreference) preference;
        setPrefEnabled(PREF_DOWNLOAD_NOW, switchPreference.isChecked());
        setPrefEnabled(PREF_OFFLINE_READING, switchPreference.isChecked());
    }

    /**
     * Running shows "Download in progress" in the highlight colour and disables the row. Idle
     * shows the last download time, or "never" when the stored value is -1.
     */
    private void updateSyncPreferenceState(Context context, Preference downloadNowPreference, boolean isRunning) {
        final Long lastDownloadedTs = SyncSettings.getDefaultInstance().getLastDownloadedTime(getActivity());
        long lastDownloaded = lastDownloadedTs;
        if (isRunning) {
            CharSequence summary = "Download in progress";
            SpannableString spannableString = new SpannableString(summary);
            ForegroundColorSpan fontColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.preference_download_highlight));
            spannableString.setSpan(fontColorSpan, 0, spannableString.length(), 0);
            downloadNowPreference.setSummary(spannableString);
            downloadNowPreference.setEnabled(false);
        } else {
            // The Long is formatted as milliseconds. Unboxing happens above, so the stored value
            // must not be null.
            downloadNowPreference.setSummary(lastDownloaded != -1 ? "Last Downloaded: " + LAST_DOWNLOADED_TIME_FORMAT.format(lastDownloadedTs) : "Last Downloaded: never");
            Preference offlineReadingPref = findPreference(PREF_OFFLINE_READING_SWITCH);
            if (offlineReadingPref != null) {
                SwitchPreference offlineReadingSwitchPref = (SwitchPreference) offlineReadingPref;

                // Idle only re-enables the row when offline reading is on. With the switch off,
                // the row keeps whatever enabled state it already has.
                if (offlineReadingSwitchPref.isChecked()) {
                    downloadNowPreference.setEnabled(true);
                }
            }
        }
    }

    /**
     * Older attach callback kept next to onAttach(Context). Both assign the same listener, so
     * whichever the platform calls sets it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteraction) {
            listener = (FragmentInteraction) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is set only here. Everything that reads it must run after attach.
        mContext = context;
        if (context instanceof FragmentInteraction) {
            listener = (FragmentInteraction) context;
        }
    }

    /**
     * Loads the XML before any findPreference call, then trims rows and wires the sync status. The
     * row changes that depend on the paywall are left to onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preferences);
        analyticsUtils = new AnalyticsUtils(getContext());
        String newsMyAccountUrl = "https://" + getString(R.string.applink_domain).replace("www", "myaccount");
        manageDigitalPrintSubURL = newsMyAccountUrl;

        final Preference downloadNowPreference = findPreference(PREF_DOWNLOAD_NOW);
        syncStatusSubscription = subscribeToSyncRunningStatus(getActivity(), downloadNowPreference);
        // Both offline rows start enabled or disabled to match the stored offline-reading setting,
        // the same rule toggleOfflineReading applies on later clicks.
        setPrefEnabled(PREF_DOWNLOAD_NOW, SyncSettings.getDefaultInstance().isOfflineReadingEnabled(getActivity()));
        setPrefEnabled(PREF_OFFLINE_READING, SyncSettings.getDefaultInstance().isOfflineReadingEnabled(getActivity()));

        // The offline reading category is not shown
        Preference pCatSyncPreference = findPreference(PREF_OFFLINE_READING_CATEGORY);
        PreferenceScreen root = getPreferenceScreen();
        if (pCatSyncPreference != null) {
            root.removePreference(pCatSyncPreference);
        }

        SettingsConfig settings = ((AppConfig) ((DefaultConfigManager) ((IMainApp) getActivity().getApplicationContext()).getConfigManager()).getAppConfig()).getSettings();

        if (settings != null) {
            // remove Link Account option if there is no cepActivationLink
            String cepLink = settings.getCepActivationLink();
            // Only a null link removes the row. An empty string leaves it in place.
            if (cepLink == null) {
                Preference pPref = findPreference(PREF_LINK_ACCOUNT);
                if (pPref != null) {
                    PreferenceGroup pGroup = pPref.getParent();
                    pGroup.removePreference(pPref);
                }
            }

            // The consent helper exists only under this flag. caCollectionNotice and
            // refreshSettings both branch on mOsanoEnabled.
            mOsanoEnabled = settings.getOsanoEnabled();
            if (mOsanoEnabled) {
                mConsentHelper = new ConsentHelper(getContext());
                mConsentHelper.setupOsano();
            }
        }

        AppConfig config = (AppConfig) ((IMainApp) getActivity().getApplicationContext()).getConfigManager().getAppConfig();
        if (!config.getPaywall().isTurnedOn()) {
            hideSubscriptionSettings();
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing before super stops the status observable from updating rows of a fragment
        // that is being destroyed.
        if (syncStatusSubscription != null && !syncStatusSubscription.isUnsubscribed()) {
            syncStatusSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference. Click paths that check listener for null then do nothing.
        listener = null;
    }

    /**
     * Returns true for every key handled here, so the framework skips its default click handling.
     * A null key or an unknown key returns false.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        SettingsConfig settings = ((AppConfig) ((DefaultConfigManager) ((IMainApp) getActivity().getApplicationContext()).getConfigManager()).getAppConfig()).getSettings();

        boolean isHandled = false;
        if (preference.getKey() != null) {
            switch (preference.getKey()) {
                case PREF_DOWNLOAD_NOW: {
                    syncNow(getActivity(), preference);
                    isHandled = true;
                    break;
                }
                case PREF_OFFLINE_READING_SWITCH: {
                    toggleOfflineReading(preference);
                    isHandled = true;
                    break;
                }
                case PREF_MANAGE_APP_SUBSCRIPTION:
                    openManageAppSubscriptionBottomSheet();
                    isHandled = true;
                    break;

                case PREF_MANAGE_PRINT_DIGITAL_SUBSCRIPTION:
                    openWebView(manageDigitalPrintSubURL);
                    isHandled = true;
                    break;
                case PREF_OFFLINE_READING: {
                    if (listener != null) {
                        listener.openOfflinePreferencesScreen();
                    }
                    isHandled = true;
                    break;
                }
                case PREF_BUY_SUBSCRIPTION: {
                    if (listener != null) {
                        listener.buySubscription(PREF_BUY_SUBSCRIPTION);
                    }
                    isHandled = true;
                    break;
                }

                case PREF_DO_NOT_SELL_MY_INFO:
                case PREF_CA_COLLECTION_NOTICE: {
                    caCollectionNotice(preference);
                    isHandled = true;
                    break;
                }

                case PREF_LOGIN: {
                    processLogOutOpenDialog();
                    isHandled = true;
                    break;
                }

                case PREF_LINK_ACCOUNT: {
                    openWebView(settings.getCepActivationLink());

                    isHandled = true;
                    break;
                }

                case PREF_LOGIN_HELP: {
                    createEmailIntent(settings, EmailType.LOGIN_HELP);
                    isHandled = true;
                    break;
                }

                case PREF_DELETE_ACCOUNT: {
                    openDeleteAccountBottomSheet();
                    isHandled = true;
                    break;
                }

                // The login-FAQ, contact and reset-password rows skip the web view when their URL
                // is null, but still report the click as handled.
                case PREF_LOGIN_FAQ: {
                    String faq = settings.getFaqLoginURL();
                    if (faq != null) {
                        openWebView(faq);
                    }

                    isHandled = true;
                    break;
                }

                case PREF_CONTACT_US: {
                    String contactUs = settings.getContactUsURL();
                    if (contactUs != null) {
                        openWebView(contactUs);
                    }

                    isHandled = true;
                    break;
                }

                case PREF_FAQ: {
                    openWebView(settings.getFaqUrl());

                    isHandled = true;
                    break;
                }

                case PREF_TERMS_OF_SERVICE: {
                    openWebView(getString(R.string.pref_terms_of_service_url));

                    isHandled = true;
                    break;
                }

                case PREF_PRIVACY_AND_TERMS: {
                    openWebView(getString(R.string.pref_privacy_and_terms_url));

                    isHandled = true;
                    break;
                }

                case PREF_RESET_PASSWORD: {
                    String passwordLink = settings.getResetPasswordURL();
                    if (passwordLink != null) {
                        openWebView(passwordLink);
                    }

                    isHandled = true;
                    break;
                }

                default:
                    isHandled = false;
                    break;
            }
        }
        return isHandled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made elsewhere, such as a login or a
        // purchase finished in another screen.
        refreshSettings();
    }

    /**
     * Contract the hosting activity implements to open the offline-preferences screen, start a
     * purchase tagged with its origin, and toggle a progress indicator.
     */
    public interface FragmentInteraction {
        void openOfflinePreferencesScreen();

        void buySubscription(String from);

        void showProgress(boolean visible);

        void showMessage(String message);
    }
}
