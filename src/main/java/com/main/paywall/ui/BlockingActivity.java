package com.main.paywall.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.main.paywall.PaywallHelper;
import com.main.paywall.util.Common;
import com.selrator.maincontroller.R;

/**
 * The paywall's block screen: PaywallPurchaseFragment for the blocking reason, from which the user
 * buys a subscription (BuySubscriptionFragment) or logs in. Its result is RESULT_OK once the user
 * has access (a purchase went through, or the user is premium on return), RESULT_CANCELED otherwise.
 */
public class BlockingActivity extends BillingBaseActivity implements PaywallPurchaseFragment.Interaction {

    private static final String VIEW_TYPE = "blocking_view_type";

    public static Intent getLauncherIntent(Activity activity, Common.BlockingViewType viewType) {
        return new Intent(activity, BlockingActivity.class).putExtra(VIEW_TYPE, viewType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocking);
        initToolbar(null);
        setResult(RESULT_CANCELED);
        openFragment(PaywallPurchaseFragment.instance((Common.BlockingViewType) getIntent().getSerializableExtra(VIEW_TYPE)), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the login screen: a premium user is let through.
        if (PaywallHelper.getInstance().isPremiumUser()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    @Override
    public boolean isLoggedIn() {
        return PaywallHelper.getInstance().isUserLoggedIn();
    }

    @Override
    public void gotoPurchaseSubscription() {
        openFragment(buySubscriptionFragment(), true);
    }

    @Override
    public void gotoLogIn() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void complain(String message) {
        openConfirmationDialogFragment("Error", message, "OK", null);
    }

    @Override
    public void alert(String message) {
        openConfirmationDialogFragment("Alert", message, "OK", null);
    }

    @Override
    public void setWaitScreen(boolean set) {
        openProgressDialogFragment(set);
    }

    @Override
    protected void updateUIWithThankYou() {
        setResult(RESULT_OK);
        startActivity(ThankYouActivity.getLauncherIntent(this, 1, true, null));
        finish();
    }

    @Override
    protected void updateUIPromptingLoginPostPurchase() {
        setResult(RESULT_OK);
        startActivity(ThankYouActivity.getLauncherIntent(this, 2, true, null));
        finish();
    }
}
