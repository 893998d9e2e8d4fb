/*
 * Stand-in for Play Billing (library 3 API): the callback of BillingClient.queryPurchaseHistoryAsync.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
