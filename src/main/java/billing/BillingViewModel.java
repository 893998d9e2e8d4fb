/*
 * Holds the app's single BillingManager and tracks whether product detail queries have finished.
 * queryProductDetails records the requested ids per type and clears that type's ready flag. Each
 * successful async response sets its flag again, and once both flags are set the listener is told.
 * Verified purchases reach the subscription or in-app callback by matching their id against the
 * recorded sets. init must run before most calls.
 */
package billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;

import app.events.EventTracker;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

class BillingViewModel implements BillingManager.BillingListener {
    private static final String TAG = "BillingViewModel";
    private BillingManager billingClient;
    /**
     * Both flags start true, so isBillingInitSuccess only waits on types actually queried. A
     * failed query leaves its flag false.
     */
    private boolean inappReady = true;
    private boolean subsReady = true;
    /**
     * Ids accumulate across calls and are never removed. They decide which callback a verified
     * purchase reaches.
     */
    private Set<String> inappSkus = new ArraySet<>();
    private Set<String> subsSkus = new ArraySet<>();

    private BillingViewModel() {

    }

    public boolean isBillingInitSuccess() {
        // True only with a live manager whose setup result is OK and no query outstanding or
        // failed.
        return billingClient != null && billingClient.isResultOk() && inappReady && subsReady;
    }

    /**
     * This requires that init has run and destroy has not, because billingClient is used without
     * a null check.
     */
    public String getProductPrice(String sku) {
        return billingClient.getProductPrice(sku);
    }

    public String getProductOriginalPrice(String sku) {
        return billingClient.getProductOriginalPrice(sku);
    }

    /**
     * Holder-class idiom: INSTANCE is built on first use, and JVM class loading makes that
     * thread-safe.
     */
    public static BillingViewModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        static final BillingViewModel INSTANCE = new BillingViewModel();
    }

    public boolean launchPurchaseFlow(String sku) {
        return billingClient.launchPurchaseBySku(sku);
    }

    public void queryProductDetails(String[] inappSkus, String[] subsSkus) {
        // A null array skips that type entirely and leaves its ready flag unchanged.
        if(inappSkus != null) {
            this.inappSkus.addAll(Arrays.asList(inappSkus));
            // Cleared before querying, so isBillingInitSuccess reports false until the response
            // arrives.
            inappReady = false;
            queryItemDetails("inapp", inappSkus);
        }

        if(subsSkus != null) {
            this.subsSkus.addAll(Arrays.asList(subsSkus));
            subsReady = false;
            queryItemDetails("subs", subsSkus);
        }
    }

    private void queryItemDetails(final String type, String[] itemIds) {
        // Returns without querying while setup has a code at or below NO_RESPONSE. The flag the
        // caller cleared then stays false.
        if(billingClient == null || billingClient.getResponseCode() <= BillingManager.NO_RESPONSE){
            return;
        }
        // Query the item details async
        ArrayList<String> skuList = new ArrayList<>(Arrays.asList(itemIds));
        SkuDetailsResponseListener queryItemDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                // On failure the flag stays false, but the check below still runs.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    BillingLogger.d(TAG, "Unsuccessful query for type: " + type + ". Error code: " + result.getResponseCode() + ", " + result.getDebugMessage());
                } else {
                    if (TextUtils.equals(type, "inapp")) {
                        inappReady = true;
                    } else {
                        subsReady = true;
                    }
                }

                // Example: with both types queried, the first OK response sets one flag and stops;
                // the second sets the other and fires the callback. If only inapp was queried, its
                // OK response alone fires it.
                if(inappReady && subsReady){
                    BillingConfig2.listener.onBillingQueryItemDetailsFinished();
                }
            }
        };

        billingClient.querySkuDetails(type, skuList, queryItemDetailsResponseListener);
    }

    @Override
    public void onConsumed(String purchaseToken, int result) {
        Log.d(TAG, "Consumption finished. Purchase token: " + purchaseToken + ", result: " + result);
    }

    @Override
    public void onPurchaseVerified(Purchase purchase) {
        BillingLogger.d(TAG, "onPurchasesUpdated: " + purchase.toString());
        // Purchases with no id, or whose id was never passed to queryProductDetails, produce no
        // callback.
        if (purchase.getSku() != null) {
            // The subscription branch is tested first. An id present in both sets that the manager
            // treats as a subscription goes only to the subscription callback.
            if (billingClient.isSubscription(purchase) && subsSkus.contains(purchase.getSku())) {
                EventTracker.sendUserEvent("newbyear_subs_client_verify_ok", 1, true);
                JSONObject json;
                String result = "";
                try {
                    // Adds the app's package name to the purchase JSON. If this fails, the
                    // listener still gets an empty string.
                    json = new JSONObject(purchase.getOriginalJson());
                    json.put("packageName", BillingConfig2.currentActivity.getPackageName());
                    result = json.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                BillingConfig2.listener.onBillingSubscribePurchased(result);
            } else if (inappSkus.contains(purchase.getSku())) {
                EventTracker.sendUserEvent("newbyear_iap_client_verify_ok", 1, true);
                // In-app purchases pass the original JSON and signature unchanged.
                BillingConfig2.listener.onBillingIapPurchased(purchase.getOriginalJson(), purchase.getSignature());
            }
        }
    }

    @Override
    public void onPurchasesResult(int resultCode) {
        BillingConfig2.listener.onBillingPurchasesResult(resultCode);
    }

    public void queryPurchaseHistory() {
        // Requires a setup response code of exactly 0 (OK), which is stricter than the check in
        // queryItemDetails.
        if(billingClient == null || billingClient.getResponseCode() != 0){
            return;
        }

        billingClient.queryPurchaseHistory("inapp");
        billingClient.queryPurchaseHistory("subs");
    }

    public void init(Activity context) {
        billingClient = new BillingManager(context, this);
    }

    public void onResume(Activity context) {

    }

    public void destroy(Activity context) {
        // The null check makes a second destroy harmless. Clearing the reference makes isOwned and
        // isBillingInitSuccess return false afterwards.
        if (billingClient != null) {
            billingClient.destroy();
            billingClient = null;
        }
    }

    public boolean isOwned(String sku) {
        if(billingClient != null) {
            // Only subscription ownership is checked. The answer comes from the manager.
            return billingClient.isSubscriptionSku(sku);
        }
        return false;
    }

    @Override
    public void onSetupSuccess() {

    }
}
