/*
 * Hosts ThankYouFragment after a purchase or subscription step and acts as its Interaction,
 * turning its buttons into further screens or a finished result. getLauncherIntent packs the
 * screen type and whether the caller should unblock the user, and onCreate reads both back,
 * defaulting to type 3 and no unblock. Billing callbacks from the base class swap the shown
 * fragment for type 1 or type 2. Both close() and back navigation finish with RESULT_OK only when
 * unblocking was requested.
 */
package com.main.paywall.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selrator.IMainApp;
import com.selrator.maincontroller.R;

public class ThankYouActivity extends BillingBaseActivity implements ThankYouFragment.Interaction {

    public static final String VIEW_TYPE = "screen_type";
    public static final String PARAM_ACCESS = "access";
    /**
     * Read once in onCreate; decides the result code on close and on back press.
     */
    private boolean shouldUnblockUser = false;
    public static Intent getLauncherIntent(Context context, int screenType, boolean unBlockUser, String eNewspaperSelectedSource) {
        Log.d("thankyouScreenCheck","ThankYouActivity- getLauncherIntent");
        Intent intent = new Intent(context, ThankYouActivity.class);
        intent.putExtra(VIEW_TYPE, screenType);
        // A source string is passed along as an extra; without one the intent instead gets
        // FLAG_ACTIVITY_FORWARD_RESULT, so the result goes back to whoever started the launching
        // activity. setFlags replaces any flags already on the intent.
        if(eNewspaperSelectedSource!=null){
            intent.putExtra("eNewspaperSelectedSource", eNewspaperSelectedSource);
        }else {
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        intent.putExtra(PARAM_ACCESS, unBlockUser);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initToolbar(null);
        Log.d("thankyouScreenCheck","ThankYouActivity");
        int viewType = getIntent().getIntExtra(VIEW_TYPE, 3);
        shouldUnblockUser = getIntent().getBooleanExtra(PARAM_ACCESS, false);
        openFragment(ThankYouFragment.newInstance(viewType), false);
    }

    @Override
    protected void updateUIWithThankYou() {
        // The current fragment is removed before the new one is opened, so only the type 1 screen
        // stays in the container.
        removeFragment();
        openFragment(ThankYouFragment.newInstance(1), false);
    }

    @Override
    protected void updateUIPromptingLoginPostPurchase() {
        removeFragment();
        openFragment(ThankYouFragment.newInstance(2), false);
    }

    @Override
    public void onPurchaseFlowInitiated() {
        openFragment(buySubscriptionFragment(), true);
    }

    @Override
    public void onRegistrationFlowInitiated() {
        // Log-in view type 0 opens LoginActivity with screen_type 1, type 1 starts the web view
        // flow, and any other value starts nothing; in every case this activity then finishes
        // without setting a result.
        Log.d("thankyouScreenCheck","ThankYouActivity- onLoginFlowInitiated");
        int viewtype = ((IMainApp)getApplication()).getMainAppController().getPaywallManager().getLogInViewType();
        if (viewtype == 0) {
            Intent registerIntent = new Intent(this, LoginActivity.class);
            registerIntent.putExtra("screen_type", 1);
            startActivity(registerIntent);
        } else if (viewtype == 1) {
            ((IMainApp)getApplication()).getMainAppController().getPaywallManager().startWebviewLoginFlow(this,true);
        }
        finish();

    }

    @Override
    public void onLoginFlowInitiated() {
        Log.d("thankyouScreenCheck","ThankYouActivity- onLoginFlowInitiated");
        int viewtype = ((IMainApp)getApplication()).getMainAppController().getPaywallManager().getLogInViewType();
        // Same choice as registration, but LoginActivity starts with no screen_type extra.
        if (viewtype == 0) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        else if (viewtype == 1) {
            ((IMainApp)getApplication()).getMainAppController().getPaywallManager().startWebviewLoginFlow(this,true);
        }
        finish();
    }

    @Override
    public void close() {
        Intent intent = new Intent();
        if(shouldUnblockUser) {
            setResult(RESULT_OK, intent);
        }
        else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }
    @Override
    public void setWaitScreen(boolean set) {
        openProgressDialogFragment(set);
    }

    @Override
    public void alert(String message) {
        openConfirmationDialogFragment("Alert", message, "OK", null);
    }

    /**
     * Shows an error message to the user.
     */
    @Override
    public void complain(String message) {
        openConfirmationDialogFragment("Error", message, "OK", null);
    }

    @Override
    protected int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if(shouldUnblockUser) {
            setResult(RESULT_OK, intent);
        }
        else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }
}
