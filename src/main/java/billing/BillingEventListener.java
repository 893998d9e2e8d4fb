/*
 * Callbacks for billing events: purchase results, finished detail queries, and completed one-time
 * or subscription purchases.
 */
package billing;

public interface BillingEventListener {
    void onBillingPurchasesResult(int responseCode);

    void onBillingQueryItemDetailsFinished();

    void onBillingIapPurchased(String purchaseToken, String orderId);

    void onBillingSubscribePurchased(String purchaseToken);
}
