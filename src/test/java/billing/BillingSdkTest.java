/*
 * Tests the billing wrapper against a stub BillingClient that lists products, hands out a purchase
 * on the next flow, and tracks connections and owned purchases. setUp lists one in-app product and
 * one subscription, then initialises the wrapper with a listener that records each callback as a
 * string. It then queries details for both products. The tests drive flows and purchase history
 * and check the callbacks, consumption or acknowledgement, and revenue events sent to Adjust. The
 * main looper is idled after each call, since results are delivered there.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import analytics.AnalyticsBridge;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingSdkTest {
    /**
     * One entry per listener callback, in the order received.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    private final BillingEventListener listener = new BillingEventListener() {
        @Override
        public void onBillingPurchasesResult(int responseCode) {
            calls.add("result " + responseCode);
        }

        @Override
        public void onBillingQueryItemDetailsFinished() {
            calls.add("finished");
        }

        @Override
        public void onBillingIapPurchased(String json, String signature) {
            calls.add("iap " + json + " " + signature);
        }

        @Override
        public void onBillingSubscribePurchased(String json) {
            calls.add("subs " + json);
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds SKU details JSON with price micros / 1,000,000, so 1990000 gives "$1.99"; the
     * original price is always "$9.99".
     */
    private static String product(String sku, String type, long micros) {
        return "{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"$" + micros / 1000000.0
                + "\",\"original_price\":\"$9.99\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"USD\"}";
    }

    /**
     * Token and signature are "token-" and "sig-" plus the order id, so assertions can tie them to
     * one purchase; state 4 is what the pending test uses.
     */
    private static Purchase purchase(String sku, String order, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"" + order + "\",\"purchaseToken\":\"token-"
                + order + "\",\"purchaseState\":" + state + ",\"acknowledged\":false}", "sig-" + order);
    }

    /**
     * Joins each tracked event's token, revenue, currency and order id, ending each event with
     * ';', so all events compare as one string.
     */
    private static String revenues() {
        StringBuilder sent = new StringBuilder();
        for (AdjustEvent event : Adjust.getTrackedEvents()) {
            sent.append(event.token).append(' ').append(event.revenue).append(' ')
                    .append(event.currency).append(' ').append(event.orderId).append(';');
        }
        return sent.toString();
    }

    /** The store lists one product of each type; init connects and the details are queried. */
    @Before
    public void setUp() throws Exception {
        // The stub's products and purchases are static, so reset drops those left by an earlier
        // test.
        BillingClient.reset();
        BillingClient.addProduct(new SkuDetails(product("iap_gems", "inapp", 1990000)));
        BillingClient.addProduct(new SkuDetails(product("subs_vip", "subs", 4990000)));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingSdk.init(activity, listener);
        idle();
        BillingSdk.queryProductDetails(new String[]{"iap_gems"}, new String[]{"subs_vip"});
        // Not yet initialised, because the detail answers are only delivered once the looper
        // idles.
        assertFalse(BillingSdk.isBillingInitSuccess());
        idle();
    }

    @Test
    public void productDetailsFillPricesAndFinishOnceBothTypesAnswered() {
        // the setup's query of owned purchases (none) reports its result code first
        assertEquals("[result 0, finished]", calls.toString());
        assertTrue(BillingSdk.isBillingInitSuccess());
        assertEquals("$1.99", BillingSdk.getProductPrice("iap_gems"));
        assertEquals("$9.99", BillingSdk.getProductOriginalPrice("subs_vip"));
        // A SKU missing from the listing has the price "".
        assertEquals("", BillingSdk.getProductPrice("iap_unlisted"));
    }

    @Test
    public void flowForAKnownSkuEndsCanceledAndAnUnknownSkuStartsNone() {
        calls.clear();
        BillingSdk.launchBillingFlow("iap_gems");
        idle();
        // With no purchase queued the stub flow ends canceled, and nothing is left owned.
        assertEquals("[result " + BillingClient.BillingResponseCode.USER_CANCELED + "]", calls.toString());
        assertTrue(BillingClient.ownedPurchases(BillingClient.SkuType.INAPP).isEmpty());

        calls.clear();
        // An unknown SKU starts no flow, so no callback arrives.
        BillingSdk.launchBillingFlow("iap_unlisted");
        idle();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void boughtProductsAreConsumedOrAcknowledgedAndReported() throws Exception {
        // Revenue event tokens are set for each product type so the purchases below are reported
        // to Adjust.
        AnalyticsBridge.init(RuntimeEnvironment.getApplication(), "app-token");
        Map<String, String> tokens = new HashMap<>();
        tokens.put("app_iap_revenue", "iap-token");
        tokens.put("app_subs_revenue", "subs-token");
        AnalyticsBridge.setCustomParams(tokens);
        Purchase gems = purchase("iap_gems", "GPA.1", 0);
        BillingClient.purchaseOnNextFlow(gems);
        calls.clear();
        BillingSdk.launchBillingFlow("iap_gems");
        idle();
        // The in-app purchase reaches the listener with its original JSON and signature, and is
        // consumed, so none remain owned.
        assertEquals("[result 0, iap " + gems.getOriginalJson() + " sig-GPA.1]", calls.toString());
        assertTrue(BillingClient.ownedPurchases(BillingClient.SkuType.INAPP).isEmpty());

        BillingClient.purchaseOnNextFlow(purchase("subs_vip", "GPA.2", 0));
        calls.clear();
        BillingSdk.launchBillingFlow("subs_vip");
        idle();
        assertEquals("result 0", calls.get(0));
        // The subscription callback's JSON carries an added packageName, so it is parsed instead
        // of compared as text.
        JSONObject json = new JSONObject(calls.get(1).substring("subs ".length()));
        assertEquals("GPA.2", json.getString("orderId"));
        assertEquals(activity.getPackageName(), json.getString("packageName"));
        // The subscription stays owned but is acknowledged.
        assertTrue(BillingClient.ownedPurchases(BillingClient.SkuType.SUBS).get(0).isAcknowledged());
        // Revenue is price micros / 1,000,000: 1990000 gives 1.99 and 4990000 gives 4.99, each in
        // USD with its order id.
        assertEquals("iap-token 1.99 USD GPA.1;subs-token 4.99 USD GPA.2;", revenues());
    }

    @Test
    public void pendingPurchaseReachesNeitherCallback() throws Exception {
        BillingClient.purchaseOnNextFlow(purchase("iap_gems", "GPA.3", 4));
        calls.clear();
        BillingSdk.launchBillingFlow("iap_gems");
        idle();
        // The pending purchase gets only the result code and is neither reported nor consumed, so
        // it is still owned.
        assertEquals("[result 0]", calls.toString());
        assertEquals(1, BillingClient.ownedPurchases(BillingClient.SkuType.INAPP).size());
    }

    @Test
    public void purchaseHistoryIsReplayedThroughThePurchasePath() throws Exception {
        Purchase gems = purchase("iap_gems", "GPA.4", 0);
        BillingClient.addPurchase(BillingClient.SkuType.INAPP, gems);
        BillingClient.addPurchase(BillingClient.SkuType.SUBS, purchase("subs_vip", "GPA.5", 0));
        calls.clear();
        BillingSdk.queryPurchaseHistory();
        idle();
        // History goes through the same path as a new purchase: the in-app one is reported with
        // JSON and signature, the subscription last.
        assertTrue(calls.contains("iap " + gems.getOriginalJson() + " sig-GPA.4"));
        assertTrue(calls.get(calls.size() - 1).startsWith("subs "));
    }

    @Test
    public void ownershipAnswersFromTheSubscriptionLookup() {
        assertTrue(BillingSdk.isOwned("subs_vip"));
        assertFalse(BillingSdk.isOwned("iap_gems"));
        assertTrue(BillingSdk.isOwned("subs_unlisted"));
    }

    @Test
    public void destroyEndsTheConnection() {
        // setUp opened one connection; destroy closes it and clears the init flag.
        assertEquals(1, BillingClient.openConnections());
        BillingSdk.destroy(activity);
        assertEquals(0, BillingClient.openConnections());
        assertFalse(BillingSdk.isBillingInitSuccess());
    }
}
