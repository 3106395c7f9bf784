/*
 * Hosts the settings screen and answers the settings fragment's requests by opening sub-screens,
 * external URLs and dialogs. After a purchase it launches the thank-you screen. Its welcome
 * prompts tag each dialog with the ordinal of a SubsLoginStates value as the request code. The
 * dialog callback reads that code and the tapped button's label to decide between opening the
 * login screen and closing this activity.
 */
package com.selrator.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.main.paywall.ui.BillingBaseActivity;
import com.main.paywall.ui.LoginActivity;
import com.main.paywall.ui.ThankYouActivity;
import com.selrator.GenericDialogFragment;
import com.selrator.maincontroller.R;
import com.selrator.notifications.AlertTopicsFragment;

public class BaseSettingsActivity extends BillingBaseActivity implements
        BaseSettingsFragment.FragmentInteraction, GenericDialogFragment.Interaction {

    private final static String TAG = "BaseSettingsActivity";

    /**
     * Ordinals double as dialog request codes: SUBS_BEFORE_LOGIN is 0 and SUBS_AFTER_LOGIN is 1,
     * so reordering the constants changes the codes.
     */
    public enum SubsLoginStates {
        SUBS_BEFORE_LOGIN,
        SUBS_AFTER_LOGIN
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any fragment is opened; the root settings screen passes false
        // to openFragment, while the sub-screens opened below pass true.
        setContentView(R.layout.activity_settings);
        initToolbar(getString(R.string.settings_title));
        openSettingsFragment();
    }

    @Override
    public boolean buySubscription(String prefKey) {
        Log.d("BillingTest", "new Instance");
        // Only the prefBuySubscription key opens the purchase screen, yet true is returned for
        // every key.
        if (prefKey != null && prefKey.equals("prefBuySubscription")) {
            openFragment(buySubscriptionFragment(), true);
        }
        return true;
    }

    @Override
    public int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    @Override
    public boolean menuItemClick(String prefKey) {
        return false;
    }

    @Override
    public boolean offlineReadingPrefs() {
        openFragment(SettingsOfflineFragment.newInstance(), true);
        // Opens the offline screen but still returns false.
        return false;
    }

    @Override
    public boolean openContactUs() {
        return false;
    }

    @Override
    public boolean openFAQ() {
        return false;
    }

    @Override
    public void openAlerts() {
        openFragment(AlertTopicsFragment.newInstance(), true);
    }

    protected void openSettingsFragment() {
        openFragment(new BaseSettingsFragment(), false);
    }

    @Override
    public boolean openTOS() {
        String tosUrl = getString(R.string.terms_of_service_url);
        openUrl(tosUrl);
        return true;
    }

    protected void openUrl(String url) {
        // Null or empty URLs are ignored.
        if (url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Starting only when some activity can handle the VIEW intent avoids an
            // ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean openPrivacyPolicy() {
        String privacyUrl = getString(R.string.privacy_and_terms_url);
        openUrl(privacyUrl);
        return true;
    }

    @Override
    public boolean signInAttempt() {
        return false;
    }

    @Override
    public void alert(String msg) {
        openConfirmationDialogFragment("Alert", msg, "OK", null);
    }

    @Override
    public void complain(String message) {
        openConfirmationDialogFragment("Error", message, "OK", null);
    }

  @Override
  public void setWaitScreen(boolean show) {
    openProgressDialogFragment(show);
  }

  @Override
  public boolean showMessage(String message) {
    openConfirmationDialogFragment(null, message, getString(R.string.thankq_ok), null);
    return true;
  }

  @Override
  public boolean showProgress(boolean show) {
      openProgressDialogFragment(show);
      return true;
  }

    @Override
    protected void updateUIPromptingLoginPostPurchase() {
        Log.d("thankyouScreenCheck","BaseSettingsActivity- updateUIPromptingLoginPostPurchase");
        // Shows the thank-you screen with code 2 and keeps this activity open, unlike
        // updateUIWithThankYou, which passes 1 and finishes.
        Intent intent = ThankYouActivity.getLauncherIntent(this, 2, true, null);
        startActivity(intent);
    }

    @Override
    protected void updateUIWithThankYou() {
        Log.d("thankyouScreenCheck","BaseSettingsActivity- updateUIWithThankYou");
        Intent intent = ThankYouActivity.getLauncherIntent(this, 1, true, null);
        startActivity(intent);
        finish();
    }

    public void welcomePrompt(SubsLoginStates state) {
      // After login the dialog has a single OK button; before login it offers login and cancel
      // buttons. Each dialog is tagged with its state's ordinal so the callback can tell them
      // apart.
      switch (state) {
        case SUBS_AFTER_LOGIN:
            String message1 = getString(R.string.thankq_subscribe_after_login_msg);
            openConfirmationDialogFragment(getString(R.string.thankq_title),
                    message1, getString(R.string.thankq_ok), null,
                    SubsLoginStates.SUBS_AFTER_LOGIN.ordinal());

            break;
        case SUBS_BEFORE_LOGIN:
            String message2 = getString(R.string.thankq_subscribe_before_login_msg);
            openConfirmationDialogFragment(getString(R.string.thankq_title),
                    message2,
                    getString(R.string.thankq_login),
                    getString(R.string.thankq_cancel),
                    SubsLoginStates.SUBS_BEFORE_LOGIN.ordinal());
            break;
      }
    }


  @Override
      public void onDialogFragmentConfirmationEvent(String msgTag, int requestCode) {
          // An empty tag is ignored. Tags are compared against the same string resources that
          // welcomePrompt uses as button labels; for example, a tap on the login button of the
          // before-login dialog opens LoginActivity and closes this screen.
          if (!TextUtils.isEmpty(msgTag)) {
              if (requestCode == SubsLoginStates.SUBS_BEFORE_LOGIN.ordinal()) { // login or cancel
                  if (msgTag.equals(getString(R.string.thankq_login))) {
                      startActivity(new Intent(this, LoginActivity.class));
                      finish();
                  } else if (msgTag.equals(getString(R.string.thankq_cancel))) {
                      finish();
                  }
              } else if (requestCode == SubsLoginStates.SUBS_AFTER_LOGIN.ordinal()) { // ok
                  if (msgTag.equals(getString(R.string.thankq_ok))) {
                      finish();
                  }
              }
          }
      }
}
