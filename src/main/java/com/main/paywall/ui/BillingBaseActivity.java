/*
 * Abstract activity that runs paywall subscriptions on Google Play Billing through
 * BillingDataSource. On create it connects, queries existing purchases and sets accessToApp,
 * mSubscribed and mAutoRenewEnabled, which later shape the purchase dialog, the sku filter for the
 * subscription fragment and the dialog prompt. A purchase started from the dialog or the fragment
 * comes back through the PurchasesUpdatedListener to handlePurchase, which acknowledges it; the
 * acknowledge callback runs onPurchaseFinished, which updates local storage and then either asks
 * the user to log in or creates the subscription for the logged-in user. Subclasses supply the UI
 * hooks (wait screen, thank-you, login prompt, alerts).
 */
package com.main.paywall.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.main.paywall.IapResponseListener;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.util.BillingDataSource;
import com.main.paywall.util.LogUtil;
import com.main.paywall.util.NavigaHelper;
import com.selrator.BaseFragmentActivity;
import com.selrator.IMainApp;
import com.selrator.maincontroller.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity implementing subscriptions using the Google Play Billing Library
 * */
public abstract class BillingBaseActivity extends BaseFragmentActivity implements
        DialogInterface.OnClickListener, BuySubscriptionFragment.FragmentInteraction {

    // Debug tag, for logging
    static final String TAG = "PaywallBaseActivity";

    /**
     * Sku chosen in the dialog or fragment; initiatePurchaseFlow consumes it and resets it to "".
     */
    private String mSelectedSubscriptionPeriod;
    private boolean mAutoRenewEnabled;
    /**
     * Set from the purchase query or a finished purchase, and read when building the dialog and
     * filtering sku details.
     */
    private boolean mSubscribed;

    /**
     * Holds "" while the query runs, the sentinel "Not Subscribed" when nothing matched, or an
     * access sku.
     */
    private String accessToApp; //this holds the currently active sku

    private BillingDataSource billingDataSource;

    private NavigaHelper navigaHelper;

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navigaHelper = NavigaHelper.getInstance();

        // Without a paywall manager the method stops before billing setup; the sku list helpers
        // below also read that manager.
        if(((IMainApp) getApplication()).getMainAppController().getPaywallManager() == null) {
            return;
        }

        billingDataSource = BillingDataSource.getInstance();
        billingDataSource.startSetup(this, new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Purchases are queried only once setup finishes, so the query runs on a connected
                // client.
                billingDataSource.queryPurchases(new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        User user = PaywallHelper.getInstance().getLoggedInUser();

                        // On a failed query the earlier subscription state is kept unchanged.
                        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                            return;
                        }
                        // Reset so that, if no purchase matches below, the empty check further
                        // down turns it into "Not Subscribed".
                        accessToApp = "";
                        List<String> availableSkus = getValidAccessSkusList();

                        // The first purchase holding a valid access sku wins and ends the loop.
                        for(Purchase purchase : list) {
                            boolean isSubscribed = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                            ArrayList<String> accessSkus = purchase.getSkus();
                            String validAccessSku = isValidSubscription(accessSkus, availableSkus, isSubscribed);
                            if(validAccessSku != null) {
                                accessToApp = validAccessSku;
                                mAutoRenewEnabled = purchase.isAutoRenewing();
                                mSubscribed = true;
                                break;
                            }
                        }

                        // For a "NavigaSub" provider the method returns before the not-subscribed
                        // reset, so a subscription held there is not overwritten here.
                        if(user != null && user.getSubscriptionProvider() != null &&
                                user.getSubscriptionProvider().equals("NavigaSub")) {
                            Log.d(TAG, "Paywall: user has a subscription - NavigaSub");
                            return;
                        }
                        if(TextUtils.isEmpty(accessToApp)){
                            accessToApp= "Not Subscribed";
                            mAutoRenewEnabled = false;
                            mSubscribed = false;
                        }
                    }
                });
            }
        },new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.d("thankyouScreenCheck","BillingBaseActivity- onPurchasesUpdated");
                // Only the first purchase of an update is handled; a null or empty list is
                // ignored.
                if (purchases != null && !purchases.isEmpty()) {
                    if (!purchases.isEmpty()){
                        handlePurchase(purchases.get(0));
                    }
                }
            }
        });
    }


    /**
     * Returns the first of the purchase's skus that is also an access sku, only when the purchase
     * is PURCHASED; e.g. skus [a, b], valid [b]: "b" if purchased, else null.
     */
    private String isValidSubscription(List<String> accessSkus,
                                         List<String> validAccessSkus, boolean isSubscribed) {
        for(String sku : accessSkus) {
            if(validAccessSkus.contains(sku) && isSubscribed) {
                return sku;
            }
        }
        return null;
    }

    /**
     * Returns the paywall manager's access list, or an empty list so callers need no null check.
     */
    private List<String> getValidAccessSkusList(){
        if(((IMainApp) getApplication()).getMainAppController().getPaywallManager().getAvailableSkusForAccess() != null) {
            return ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getAvailableSkusForAccess();
        }
        return new ArrayList<String>();
    }

    private List<String> getValidPurchaseSkusList(){
        if(((IMainApp) getApplication()).getMainAppController().getPaywallManager().getAvailableSkusForPurchase() != null) {
            return ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getAvailableSkusForPurchase();
        }
        return new ArrayList<String>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Response for clicking subscription purchase buttons
    protected View.OnClickListener buySubscriptionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startBuySubscriptionFlow();
        }
    };

    /**
    * Called when a purchase button is clicked
    */
    protected void startBuySubscriptionFlow() {

        // Dialog items are the purchasable skus minus the currently active one.
        List<String> mValidSkuList = getValidPurchaseSkusList();
        CharSequence[] subscriptionItems = new CharSequence[]{};

        if(mValidSkuList != null && mValidSkuList.size() > 0) {

            // With an active auto-renewing subscription one slot is dropped for the current sku;
            // e.g. list [m, y], accessToApp m gives one item, y.
            if(mSubscribed && mAutoRenewEnabled) {
                subscriptionItems = new CharSequence[mValidSkuList.size() - 1];
            } else {
                subscriptionItems = new CharSequence[mValidSkuList.size()];
            }

            int j = 0;
            for(int i = 0; i < mValidSkuList.size(); i++) {
                if(!mValidSkuList.get(i).equals(accessToApp)) {
                    subscriptionItems[j] = mValidSkuList.get(i);
                    j++;
                }

            }

        }

        // Not subscribed gives the period prompt, subscribed without auto-renew the re-signup
        // prompt, and auto-renewing the update prompt.
        int subscribePrompt;
        if(!mSubscribed) {
            subscribePrompt = R.string.subscription_period_prompt;
        } else if(!mAutoRenewEnabled) {
            subscribePrompt = R.string.subscription_resignup_prompt;
        } else {
            subscribePrompt = R.string.subscription_update_prompt;
        }

        // Build an alert dialog to display the options
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The activity itself handles item and button clicks; item 0 is shown checked, but
        // mSelectedSubscriptionPeriod is set only by a click, so initiatePurchaseFlow falls back
        // to the first purchasable sku.
        dialogBuilder.setTitle(subscribePrompt)
                .setSingleChoiceItems(subscriptionItems, 0, this)
                .setPositiveButton(R.string.subscription_prompt_continue, this)
                .setNegativeButton(R.string.subscription_prompt_cancel, this);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void initiatePurchaseFlow() {

        // With no selection the first purchasable sku is used, or "" if none is offered.
        if (TextUtils.isEmpty(mSelectedSubscriptionPeriod)) {
            mSelectedSubscriptionPeriod = getValidPurchaseSkusList().size()>0 ? getValidPurchaseSkusList().get(0) : "" ;
        }

        List<String> oldSkus = null;
        if (!TextUtils.isEmpty(accessToApp) &&
                !TextUtils.equals(accessToApp, "Not Subscribed") &&
                !accessToApp.equals(mSelectedSubscriptionPeriod)) {
            oldSkus = new ArrayList<String>();
            oldSkus.add(accessToApp);
        }

        LogUtil.d(TAG, "Paywall: Launching purchase flow");
        // The result arrives through the PurchasesUpdatedListener registered in onCreate, not
        // here.
        billingDataSource.launchPurchaseFlow(this, mSelectedSubscriptionPeriod );

        // Cleared so the next flow does not reuse this selection.
        mSelectedSubscriptionPeriod = "";
    }

    /**
     * Callback when a subscription product is purchased.
     */
    private void onPurchaseFinished(Purchase purchase) {
        Log.d("BillingTest","onPurchaseFinished called from BillingBaseActivity");
        Log.d("thankyouScreenCheck","onPurchaseFinished called from BillingBaseActivity");
        // Only the purchase's first sku is checked against the purchasable list; other purchases
        // are ignored.
        if (getValidPurchaseSkusList().contains(purchase.getSkus().get(0)) ){
            PaywallHelper.getInstance().updateLocalStrorage(purchase, false,false);

            mSubscribed = true;
            mAutoRenewEnabled = purchase.isAutoRenewing();
            accessToApp = (String) purchase.getSkus().get(0);
            setWaitScreen(false);
            // State is updated and the wait screen cleared before the login branch, so both paths
            // see the new subscription.
            PaywallHelper.getInstance().verifyDeviceSubscriptionIfNeeded();

            // Without a logged-in user the subscription is not created for a user; the subclass
            // prompts for login instead.
            if (!PaywallHelper.getInstance().isUserLoggedIn()) {
                updateUIPromptingLoginPostPurchase();
                return;
            }

            User user = DataHelper.getLoggedInUser();
            try {
                // Pauses the calling thread 100 ms before creating the subscription; an interrupt
                // is swallowed.
                Thread.sleep(100);
            } catch (Exception ignored ){

            }
            // Sends the user's uuid and the purchase's raw JSON.
            navigaHelper.navigaCreateSubscription(user.getUuid(), purchase.getOriginalJson());

            updateUIWithThankYou();
        }
}

    /**
    * This is the callback from the subscription dialog created in startBuySubscriptionFlow.
    * Called when a subscription item is clicked or a positive/negative button is clicked.
    */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

        // Item clicks pass a non-negative index, while BUTTON_POSITIVE and BUTTON_NEGATIVE are
        // negative constants, so the branches cannot overlap; the index is looked up in
        // getValidPurchaseSkusList.
        if (whichButton >= 0 && whichButton < getValidPurchaseSkusList().size()) {
            // A subscription item is clicked
            mSelectedSubscriptionPeriod = getValidPurchaseSkusList().get(whichButton);

        } else if (whichButton == AlertDialog.BUTTON_POSITIVE) {
            // Continue button is clicked
            initiatePurchaseFlow();
        } else if (whichButton == AlertDialog.BUTTON_NEGATIVE) {
            // Cancel subscription flow
        } else {
            LogUtil.e(TAG, "Paywall: Unknown button clicked in subscription dialog: " + whichButton);
        }
    }

    public abstract void complain(String message);

    public abstract void alert(String message);

    public abstract void setWaitScreen(boolean set);

    /**
     * Implementation of BuySubscriptionFragment.FragmentInteraction.
     * Queries the billing library for the details of the subscriptions available for purchase
     *
     * @param complete callback for sending values to fragment on completion of get inventory
     */
    @Override
    public void subsOptionsGetDetails(final IapResponseListener complete) {
        try{
            Log.d("BillingTest","watiscreen true");
            // Details are requested for every purchasable sku; the wait-screen logs mark the start
            // and end of the request.
            billingDataSource.queryInventory(getValidPurchaseSkusList(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    Log.d("BillingTest","watiscreen false");
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<SkuDetails> validSubs = new ArrayList<SkuDetails>();
                        List<String> available = getValidPurchaseSkusList();

                        // E.g. auto-renewing on m with offers [m, y] gives [y]; without auto-renew
                        // m stays in the list.
                        for (SkuDetails d : list) {

                            // Skip the auto-renewing subscription the user already holds
                            // and any sku not offered for purchase
                            if (!(mAutoRenewEnabled && d.getSku().equals(accessToApp)) &&
                                    available.contains(d.getSku())) {
                                validSubs.add(d);
                            }
                        }

                        // Save the SKU details in the billing data source
                        billingDataSource.addSkuDetails(list);
                        // complete.onSuccess runs only on an OK response; on other codes the
                        // listener is never called.
                        if (complete != null) {
                            Log.d("BillingTest","response ok" + validSubs.toString());
                            complete.onSuccess(validSubs);
                        }
                    }
                }
            });
        }catch (Exception e){
            // An exception while starting the query is only logged, and complete is not called.
            Log.d("BillingTest","watiscreen false with exception" + e.getMessage());
        }
    }

    /**
     * Implementation of BuySubscriptionFragment.FragmentInteraction.
     * Displays information regarding the subscriptions in a confirmation dialog.
     */
    @Override
    public void subsOptionsLearnMore() {

        // No callbacks are passed, so the dialog only shows the text.
        openConfirmationDialogFragment(getString(R.string.subscription_options_action_learn_more),
                getString(R.string.subscription_options_learn_more), null, null);
    }

    @Override
    public void subsOptionsPurchase(String sku) {
        // The selection is set before the flow starts, and the click is tracked after the launch
        // call returns.
        mSelectedSubscriptionPeriod = sku;
        initiatePurchaseFlow();

        ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackSubscriptionClicked();
    }

    protected BuySubscriptionFragment buySubscriptionFragment() {
        return BuySubscriptionFragment.newInstance();
    }

    protected abstract void updateUIWithThankYou();

    protected abstract  void updateUIPromptingLoginPostPurchase();

    /**
     * Only PURCHASED, unacknowledged purchases are acknowledged; pending or already acknowledged
     * ones never reach onPurchaseFinished.
     */
    void handlePurchase(Purchase purchase) {


        // onPurchaseFinished runs whatever result code the acknowledgement returns.
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                onPurchaseFinished(purchase);
            }
        };

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if(!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingDataSource.getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }
}
