/*
 * Stand-in for Play Billing (library 3 API): the callback of BillingClient.acknowledgePurchase.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
