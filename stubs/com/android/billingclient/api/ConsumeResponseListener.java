/*
 * Stand-in for Play Billing (library 3 API): the callback of BillingClient.consumeAsync.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
