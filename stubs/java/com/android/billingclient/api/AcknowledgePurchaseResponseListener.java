// Stand-in for Play Billing's listener of a purchase's acknowledgement (see BillingClient).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
