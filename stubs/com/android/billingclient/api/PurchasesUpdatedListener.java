/*
 * Stand-in for Play Billing (library 3 API): the callback a billing flow (or a purchase made elsewhere) reports its outcome to.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
