/*
 * Decides whether to show one of two "what's new" dialogs and records in default shared
 * preferences when each was shown. checkShowPopup tries the remotely configured additional dialog
 * first, which is gated by its show flag, a display limit per version and a minimum interval. If
 * that dialog is not shown, it falls back to the dialog driven by app resources, which appears
 * once per version or once after a configured date. Both dialogs are added through the activity's
 * fragment manager, and their callbacks write the preference keys that the checks read the next
 * time round. Closing the additional dialog re-runs the resource-driven check, so the two can
 * appear one after the other.
 */
package com.dorbeza.whatsnew;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentTransaction;

import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.config.AppConfig;
import com.dorbeza.config.WhatsNewConfig;
import com.selrator.BaseMainActivity;
import com.selrator.IMainApp;
import com.selrator.articles.ArticlesActivity;
import com.selrator.config.DefaultConfigManager;
import com.selrator.notifications.AlertSettingsFragment;
import com.selrator.notifications.AlertsManager;
import com.selrator.webview.WebViewActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WhatsNewHelper
{
    /**
     * Preference keys. The versioned keys get the version number appended, so version 3 uses
     * key_whats_new_shown_version3, and the count for the additional dialog starts again at zero
     * for each new version.
     */
    private static final String KEY_WHATS_NEW_SHOWN           = "key_whats_new_shown";
    private static final String KEY_WHATS_NEW_SHOWN_VERSION   = "key_whats_new_shown_version";
    private static final String KEY_WHATS_NEW_SHOWN_DATE    = "key_whats_new_shown_date";
    private static final String KEY_ADDITIONAL_WHATS_NEW_SHOWN_DATE = "key_additional_whats_new_shown_date";
    private static final String KEY_ADDITIONAL_WHATS_NEW_TIMES_SHOWN = "key_additional_whats_new_times_shown";

    private BaseMainActivity          mContext;
    private SharedPreferences         mSharedPreferences;
    /**
     * Kept so that dismiss can close whichever dialog is still open; each show method replaces the
     * matching field.
     */
    private WhatsNewFragment          whatsNewFragment;
    private AdditionalWhatsNewFragment additionalWhatsNewFragment;

    public WhatsNewHelper(BaseMainActivity context)
    {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void checkShowPopup()
    {
        // A NullPointerException while reading the remote configuration is swallowed and treated
        // as "not shown", so the resource-driven dialog is still checked.
        try {
            if (checkAdditionalShowPopup()) {
                return;
            }
        }catch (NullPointerException ex){

        }

         checkShowOriginalPopup();

    }

    private void checkShowOriginalPopup() {
        // When the resource flag is false, the whole check is skipped.
        if (mContext.getResources().getBoolean(R.bool.whats_new_dialog_enabled)) {
            Date currentDate = Calendar.getInstance().getTime();
            Date delayShowDate = getDialogShowDate();

            long prevShownDate = mSharedPreferences.getLong(KEY_WHATS_NEW_SHOWN_DATE, 0);

            // Shows when the configured date has passed and no showing was recorded at or after
            // it, or when this version's shown flag is unset; version 0 uses the unversioned flag.
            // Example: date 15-Mar-2021, last shown 10-Mar-2021 and now 20-Mar-2021 gives true
            // even if the flag is set.
            if (((delayShowDate.getTime() > prevShownDate)
                    && delayShowDate.getTime() <= currentDate.getTime())
                    || ((mContext.getResources().getInteger(R.integer.whats_new_version) == 0)
                    ? !mSharedPreferences.getBoolean(KEY_WHATS_NEW_SHOWN, false)
                    : !mSharedPreferences.getBoolean(KEY_WHATS_NEW_SHOWN_VERSION + mContext.getResources().getInteger(R.integer.whats_new_version), false))) {
                showPopup();
            }
        }
    }


    public boolean checkAdditionalShowPopup()
    {
        // The settings come from the app config held by the application's config manager, so the
        // application must implement IMainApp and hand back these config types.
        WhatsNewConfig addcfg = ((AppConfig) ((DefaultConfigManager) ((IMainApp) mContext.getApplicationContext()).getConfigManager()).getAppConfig()).getWhatsNew();

        if (addcfg.getShow()) {
            int addVersion = addcfg.getVersion();
            int cnt = mSharedPreferences.getInt(KEY_ADDITIONAL_WHATS_NEW_TIMES_SHOWN+addVersion, 0);
            // A limit of 0 means no cap; with a limit of 3, the dialog may show while the stored
            // count is 0, 1 or 2.
            if (addcfg.getMaxLimit()==0 || cnt < addcfg.getMaxLimit()) {
                Date currentDate = Calendar.getInstance().getTime();
                long prevShownDate = mSharedPreferences.getLong(KEY_ADDITIONAL_WHATS_NEW_SHOWN_DATE, 0);
                // Frequency is in seconds and is scaled to milliseconds, so 3600 means more than
                // an hour must pass. The last-shown time is not versioned, so it also spaces out a
                // new version's first showing; when nothing was stored yet, the elapsed time
                // counts from 0.
                long elapseTime = currentDate.getTime() - prevShownDate;
                if (elapseTime > addcfg.getFrequency() * 1000) {
                    showAdditionalPopup();
                    // Returning true stops checkShowPopup from checking the other dialog in the
                    // same call.
                    return true;
                }

            }
        }

        return false;
    }

    private Date getDialogShowDate()
    {
        // Expects text like "15-Mar-2021", parsed with English month names.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date delayShowDate;

        try {
            // If the text cannot be parsed, the current time is used as the show date.
            delayShowDate = dateFormat.parse(mContext.getString(R.string.whats_new_dialog_delay_show_date));
        } catch (ParseException e) {
            e.printStackTrace();
            delayShowDate = new Date();
        }

        return delayShowDate;
    }

    private void showPopup()
    {
        // Closes any open dialog first, so only one is on screen at a time.
        dismiss();

        whatsNewFragment = new WhatsNewFragment();
        whatsNewFragment.setListener(new WhatsNewFragment.WhatsNewDialogCallbacks() {
            @Override
            public void onCancel() {
                // Cancel and continue both set the unversioned flag, the versioned flag and the
                // time, so the date branch and the version branch both stay false for this
                // version.
                mSharedPreferences.edit().putBoolean(KEY_WHATS_NEW_SHOWN,true).apply();
                mSharedPreferences.edit().putBoolean(KEY_WHATS_NEW_SHOWN_VERSION + mContext.getResources().getInteger(R.integer.whats_new_version),true).apply();
                mSharedPreferences.edit().putLong(KEY_WHATS_NEW_SHOWN_DATE,new Date().getTime()).apply();
                dismiss();
            }

            @Override
            public void onContinue() {
                mSharedPreferences.edit().putBoolean(KEY_WHATS_NEW_SHOWN,true).apply();
                mSharedPreferences.edit().putBoolean(KEY_WHATS_NEW_SHOWN_VERSION + mContext.getResources().getInteger(R.integer.whats_new_version),true).apply();
                mSharedPreferences.edit().putLong(KEY_WHATS_NEW_SHOWN_DATE,new Date().getTime()).apply();


                List<String> mArticleUrlList = new ArrayList<>(1);
                // The feature URL serves both as the starting URL and as the only entry in the
                // article list.
                mArticleUrlList.add(((AppConfig) ((IMainApp) mContext.getApplicationContext()).getConfigManager().getAppConfig()).getWhatsNewFeatureUrl());
                Intent preloadedDataIntent = ArticlesActivity.createIntent(mContext,
                        LatArticlesActivity.class, LatGalleryActivity.class,
                        ((AppConfig) ((IMainApp) mContext.getApplicationContext()).getConfigManager().getAppConfig()).getWhatsNewFeatureUrl(),
                        mArticleUrlList, mContext.getResources().getString(R.string.whats_new), null, false);

                mContext.startActivity(preloadedDataIntent);

                dismiss();
            }
        });

        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        ft.add(whatsNewFragment, "whatsnew_dialog");
        // Lets the add go through even after the activity has saved its state.
        ft.commitAllowingStateLoss();
    }

    private void showAdditionalPopup()
    {
        dismiss();
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);

        additionalWhatsNewFragment = new AdditionalWhatsNewFragment();
        additionalWhatsNewFragment.setListener(new AdditionalWhatsNewFragment.WhatsNewDialogCallbacks() {
            @Override
            public void onCancel() {
                dismiss();
                // Cleared before the save below, so the save does not dismiss the fragment a
                // second time.
                additionalWhatsNewFragment = null;
                // Offers the resource-driven dialog as soon as this one closes.
                checkShowOriginalPopup();
                saveAdditonalPopUpStateAfterClose();
            }

            @Override
            public void onContinue() {
                dismiss();
                // The count and time are saved before the button action runs, so the showing
                // counts whichever screen the action opens.
                saveAdditonalPopUpStateAfterClose();
                handleAdditionalPopupContinue();
                checkShowOriginalPopup();
            }
        });

        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        ft.add(additionalWhatsNewFragment, "additional_whatsnew_dialog");
         // commitNow adds the fragment synchronously, before this method returns.
         ft.commitNow();
    }

    /**
     * The action string is either "url:<address>" or "dialog:<name>". The prefix is matched
     * without regard to case, and the URL is opened as written.
     */
    private void handleAdditionalPopupContinue() {
        String buttonAction = ((AppConfig) ((DefaultConfigManager) ((IMainApp) mContext.getApplicationContext()).getConfigManager()).getAppConfig()).getWhatsNew().getPrimaryButtonAction();
        // Uses contains, so "url" anywhere in the text, in any case, picks this branch ahead of
        // the dialog branch.
        if (buttonAction.toLowerCase().contains("url")) {
            String urlString = buttonAction.replaceAll("(?i)url:", "");

            // Text that is not a valid URL leads to no action.
            if (URLUtil.isValidUrl(urlString)) {
                boolean inAppUrl=false;

                try {
                    // Hosts are compared in lower case. A malformed URL leaves inAppUrl false,
                    // which sends it to the web view.
                    URL webUrl = new URL(urlString.toLowerCase());
                    URL articleUrl = new URL(((LatApp) mContext.getApplicationContext()).getConfigManager().getAppConfig().getArticles().getArticleUrl().toLowerCase());
                    inAppUrl = webUrl.getHost().equals(articleUrl.getHost());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // Play Store links go to an outside ACTION_VIEW handler, whatever the host check
                // found.
                if (urlString.toLowerCase().contains("play.google.com")) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlString)));
                } else if (inAppUrl) {
                    List<String> mArticleUrlList = new ArrayList<>(1);
                    mArticleUrlList.add(urlString);
                    Intent preloadedDataIntent = ArticlesActivity.createIntent(mContext,
                            LatArticlesActivity.class, LatGalleryActivity.class,
                            urlString,
                            mArticleUrlList, mContext.getResources().getString(R.string.whats_new), null, false);
                    // A link on the article host opens in the article screen as a one-item list.
                    mContext.startActivity(preloadedDataIntent);
                } else {
                    Intent webIntent = new Intent(mContext, WebViewActivity.class);
                    webIntent.putExtra("web_url_param", urlString);
                    mContext.startActivity(webIntent);
                }
            }
        }
        else if (buttonAction.toLowerCase().contains("dialog")) {
            // The text is lower-cased before the prefix is removed, so "Dialog:Alerts" becomes
            // "alerts"; any other name does nothing.
            String dialogString = buttonAction.toLowerCase().replace("dialog:", "");
            switch (dialogString)
            {
                case "alerts" :
                {
                    // With alerts on, the alert list opens; otherwise the alert settings dialog is
                    // added.
                    if (AlertsManager.getInstance().isAlertsEnabled()) {
                        mContext.openAlertsList();
                    } else {
                        AlertSettingsFragment alertSettings = new AlertSettingsFragment();
                        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
                        ft.add(alertSettings, "alerts_dialog");
                        ft.commitAllowingStateLoss();
                    }
                } break;
            }
        }
    }

    /**
     * Adds one to this version's count and stamps the shared last-shown time, which
     * checkAdditionalShowPopup compares against the limit and the frequency.
     */
    private void saveAdditonalPopUpStateAfterClose() {// Save additional whatsnew state
        int addVersion = ((AppConfig) ((DefaultConfigManager) ((IMainApp) mContext.getApplicationContext()).getConfigManager()).getAppConfig()).getWhatsNew().getVersion();
        int cnt = mSharedPreferences.getInt(KEY_ADDITIONAL_WHATS_NEW_TIMES_SHOWN+addVersion, 0);
        mSharedPreferences.edit().putInt(KEY_ADDITIONAL_WHATS_NEW_TIMES_SHOWN+addVersion, cnt+1).apply();
        mSharedPreferences.edit().putLong(KEY_ADDITIONAL_WHATS_NEW_SHOWN_DATE, new Date().getTime()).apply();
        if (additionalWhatsNewFragment!=null) {
            additionalWhatsNewFragment.dismiss();
        }
    }

    /**
     * Only fragments that are not hidden are dismissed, and the fields keep their references.
     */
    public void dismiss()
    {
        if (whatsNewFragment != null && !whatsNewFragment.isHidden())
        {
            whatsNewFragment.dismiss();
        }
        if (additionalWhatsNewFragment != null && !additionalWhatsNewFragment.isHidden())
        {
            additionalWhatsNewFragment.dismiss();
        }

    }
}
