/*
 * Satisfies the billing base activity's abstract hooks with no behaviour: each UI callback does
 * nothing and the fragment container id is reported as 0.
 */
package com.evrerel.sdk.activity;

import com.main.paywall.ui.BillingBaseActivity;

public class WapoSettingsActivity extends BillingBaseActivity {
    @Override
    public void setWaitScreen(boolean set) {
    }

    @Override
    public void alert(String message) {

    }

    @Override
    public void updateUIWithThankYou() {

    }

    @Override
    public int getFragmentContainerViewId() {
        return 0;
    }

    @Override
    public void updateUIPromptingLoginPostPurchase() {

    }

    @Override
    public void complain(String message) {

    }
}
