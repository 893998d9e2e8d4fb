/*
 * Wraps the Play Billing client so the app can query products, buy them and confirm them. The
 * constructor builds the client and connects, and a successful setup queries existing purchases.
 * Any method that needs the client goes through runWhenReady, which reconnects first when the
 * connection is down. Purchases from a flow and from queries all go through onPurchasesUpdated and
 * then handlePurchase. That method acknowledges subscriptions and consumes one-time products, then
 * records them, notifies the listener and reports revenue. Product details cached by
 * querySkuDetails drive the price getters, launchPurchaseBySku, isSubscription and reportRevenue.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import analytics.AnalyticsBridge;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import event.EventData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles all the interactions with Google Play Billing library, maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Callbacks the manager fires: onSetupSuccess after a successful first connection,
     * onPurchasesResult on every onPurchasesUpdated (including replayed query results),
     * onPurchaseVerified after acknowledge or consume, and onConsumed only from consumePurchase.
     */
    public interface BillingListener {
        void onSetupSuccess();

        void onPurchasesResult(int responseCode);

        void onPurchaseVerified(Purchase purchase);

        void onConsumed(String token, int responseCode);
    }

    /**
     * Used to build the client, launch the purchase screen, show the cancel toast, and returned by
     * getContext.
     */
    private final Activity mActivity;

    private final BillingListener listener;

    /**
     * An instance of the BillingClient.
     */
    private BillingClient billingClient;

    /**
     * Product details keyed by SKU, filled only by successful querySkuDetails responses; every
     * read and write locks on the map itself.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Response code of the most recent setup attempt; it stays NO_RESPONSE until one finishes, and
     * launchPurchaseFlow refuses to start unless it is OK.
     */
    private int responseCode = NO_RESPONSE;

    /**
     * True after a setup returns OK, false after the service disconnects; runWhenReady uses it to
     * decide whether to reconnect first.
     */
    private boolean connected;

    private static final String TAG = "BillingManager";

    /**
     * Purchases confirmed by acknowledge or consume; each successful query result clears it before
     * the queried purchases are handled again.
     */
    private final Set<Purchase> ownedPurchases = new HashSet<>();

    /**
     * Created on first use by consumePurchase; a token already in it makes a later call return
     * without sending another consume request.
     */
    private Set<String> pendingConsumeTokens;

    /**
     * Sentinel for "no setup result yet"; it matches no billing response code, so isResultOk is
     * false until setup reports.
     */
    public static final int NO_RESPONSE = -1;

    /**
     * Create and initialize BillingManager which talks to BillingClient
     *
     * @param activity from which billing flow calls will originate
     */
    public BillingManager(Activity activity, BillingListener listener) {
        BillingLogger.d(TAG, "Creating Billing client.");
        this.mActivity = activity;
        this.listener = listener;
        // setListener(this) routes purchase-flow results to onPurchasesUpdated; the connection
        // itself only starts in startSetup below.
        billingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();

        BillingLogger.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startSetup(new Runnable() {
            @Override
            public void run() {
                listener.onSetupSuccess();
                BillingLogger.d(TAG, "Setup successful. Querying inventory.");
                // Runs only when setup returned OK, and picks up purchases made earlier so they go
                // through the same handling as new ones.
                queryPurchases();
            }
        });
    }

    /**
     * True only when the latest setup attempt, including reconnects made by runWhenReady, returned
     * OK.
     */
    boolean isResultOk() {
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Returns the formatted price from cached details, or an empty string when the SKU has not
     * been loaded by querySkuDetails.
     */
    public String getProductPrice(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                SkuDetails details = skuDetailsMap.get(sku);
                return details != null ? details.getPrice() : "";
            }
            return "";
        }
    }

    /**
     * Same lookup as getProductPrice but returns the original price, or an empty string when the
     * SKU is not cached.
     */
    public String getProductOriginalPrice(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                SkuDetails details = skuDetailsMap.get(sku);
                return details != null ? details.getOriginalPrice() : "";
            }
            return "";
        }
    }

    /**
     * Null when querySkuDetails has not yet cached this SKU.
     */
    public SkuDetails getSkuDetails(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                return skuDetailsMap.get(sku);
            }
            return null;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {
        final int responseCode = result.getResponseCode();
        // The listener sees the code before any purchase is handled, and for replayed query
        // results it always sees OK.
        listener.onPurchasesResult(responseCode);

        // An OK result with a null list handles nothing; only the OK branch touches purchases.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            BillingLogger.d(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            Toast.makeText(mActivity, "Canceled", Toast.LENGTH_SHORT).show();
        } else {
            BillingLogger.d(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode
                    + result.getDebugMessage());
        }
    }

    /**
     * Returns false without contacting the client when the SKU's details are not cached; the lock
     * is held while the flow is launched.
     */
    public boolean launchPurchaseBySku(String sku) {
        synchronized (skuDetailsMap) {
            if (!skuDetailsMap.containsKey(sku)) {
                return false;
            }
            return launchPurchaseFlow(skuDetailsMap.get(sku));
        }
    }

    /**
     * True only means the purchase screen was started; the outcome arrives later through
     * onPurchasesUpdated.
     */
    public boolean launchPurchaseFlow(SkuDetails skuDetails) {
        if (!isResultOk()) {
            return false;
        }
        // Launch the billing flow
        final BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        return billingClient.launchBillingFlow(mActivity, purchaseParams).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Should be called EXPLICITLY when the manager is no longer needed if not destroyed
     */
    public void destroy() {
        BillingLogger.d(TAG, "Destroying the manager.");
        // When the client is not ready, no connection is ended and the reference is kept.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Caches each returned detail by SKU, replacing older entries, then passes the raw result to
     * the callback, which is called for failures too.
     */
    public void querySkuDetails(
            final String skuType,
            final List<String> skuList,
            final SkuDetailsResponseListener callback
    ) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder skuParam = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(skuType);
                billingClient.querySkuDetailsAsync(skuParam.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                skuDetailsList != null) {
                            synchronized (skuDetailsMap) {
                                for (SkuDetails details : skuDetailsList) {
                                    BillingLogger.d(TAG, "querySkuDetailsResult: " + details);
                                    skuDetailsMap.put(details.getSku(), details);
                                }
                            }
                        }
                        // Called after the cache update, so the callback can already read prices
                        // through the getters.
                        callback.onSkuDetailsResponse(result, skuDetailsList);
                    }
                });
            }
        });
    }

    /**
     * Sends a consume request for the token once per manager; the listener's onConsumed gets the
     * token and response code.
     */
    public void consumePurchase(String token, final String order) {
        // A newly created set is empty, so the duplicate check is only needed in the else branch.
        if (pendingConsumeTokens == null) {
            pendingConsumeTokens = new HashSet<>();
        } else if (pendingConsumeTokens.contains(token)) {
            BillingLogger.v(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        pendingConsumeTokens.add(token);

        final ConsumeResponseListener consumeListener =
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String purchaseToken) {
                        listener.onConsumed(purchaseToken, result.getResponseCode());
                    }
                };

        runWhenReady(new Runnable() {
            @Override
            public void run() {
                ConsumeParams.Builder consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(token);
                billingClient.consumeAsync(consumeParams.build(), consumeListener);
            }
        });
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Handles one purchase. Subscriptions are acknowledged and one-time products are consumed, so
     * they can be bought again. Only then is the purchase recorded, the listener notified and
     * revenue reported.
     */
    private void handlePurchase(final Purchase purchase) {
        EventData eventData = new EventData();
        eventData.uid = BillingConfig2.loginToken;
        eventData.sku = purchase.getSku();
        BillingLogger.d(TAG, String.format("handlePurchase: isAcknowledged=%b, " +
                        "getPurchaseState=%d, json=%s",
                purchase.isAcknowledged(),
                purchase.getPurchaseState(),
                purchase.getOriginalJson()));
        // Purchases in any other state, such as pending, return here untouched; a later update or
        // query that reports them as purchased handles them again.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        if (isSubscription(purchase)) {
            // 订阅
            AcknowledgePurchaseParams params =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // This callback records and notifies regardless of the acknowledgement's response
            // code, unlike the consume branch below, which requires OK.
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // 表示已经告知Google服务已经知道这个成功的订阅
                    // 此时就决策是否要对应更新订阅数据库了。
                    ownedPurchases.add(purchase);
                    listener.onPurchaseVerified(purchase);
                    // Subscription revenue is reported only when the purchase has a non-empty
                    // order id.
                    if (purchase != null && !TextUtils.isEmpty(purchase.getOrderId())) {
                        reportRevenue(purchase, "subs");
                    }
                }
            });
        } else {
            // 内购
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.consumeAsync(consumeParams,
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult result, String outToken) {
                            // Only a successful consume counts the purchase as owned and reports
                            // it; failures are dropped silently.
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                ownedPurchases.add(purchase);
                                listener.onPurchaseVerified(purchase);
                                reportRevenue(purchase, "inapp");
                            }
                        }
                    });
        }
        // Logged right after the async request is sent, before its callback runs.
        BillingLogger.d(TAG, "Got a verified purchase: " + purchase + " Signature："
                + purchase.getSignature() + purchase.getDeveloperPayload());
    }

    /**
     * Cached details decide first: their type must be "subs". Without them, the SKU prefix
     * decides; for example, an uncached "subs_dy3" counts as a subscription and "iap_x" does not.
     */
    public boolean isSubscription(Purchase purchase) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(purchase.getSku())) {
                return TextUtils.equals(skuDetailsMap.get(purchase.getSku()).getType(), "subs");
            } else {
                return purchase.getSku().startsWith(BillingConfig.SUBS_SKU_PREFIX);
            }
        }
    }

    /**
     * Same rule as isSubscription, applied to a bare SKU string.
     */
    public boolean isSubscriptionSku(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                return TextUtils.equals(skuDetailsMap.get(sku).getType(), "subs");
            } else {
                return sku.startsWith(BillingConfig.SUBS_SKU_PREFIX);
            }
        }
    }

    /**
     * Replays a query result through onPurchasesUpdated with a built OK result, so queried
     * purchases take the same path as new ones; ownedPurchases is rebuilt from scratch. Nothing
     * happens when the client is null or the query failed.
     */
    private void processQueryResult(Purchase.PurchasesResult result) {
        if (billingClient != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            BillingLogger.d(TAG, "Query inventory was successful.");
            ownedPurchases.clear();
            BillingResult.Builder dummyResult = BillingResult.newBuilder();
            dummyResult.setResponseCode(BillingClient.BillingResponseCode.OK);
            onPurchasesUpdated(dummyResult.build(), result.getPurchasesList());
        } else {
            BillingLogger.d(TAG, "Billing client was null or result code ("
                    + result.getResponseCode()
                    + ") was bad - quitting");
        }
    }

    /**
     * Synchronous feature check on the connected client; any non-OK code is logged and yields
     * false.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            BillingLogger.d(TAG,
                    "areSubscriptionsSupported() got an error response: " + result.getResponseCode());
        }
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Runs the in-app and subscription queries one after the other, merges them into one result
     * and hands it to processQueryResult.
     */
    public void queryPurchases() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                long startMillis = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                BillingLogger.v(TAG, "Querying purchases elapsed time: "
                        + (System.currentTimeMillis() - startMillis) + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult
                            = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    BillingLogger.v(TAG, "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - startMillis) + "ms");
                    BillingLogger.v(TAG, "Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode()
                            + " res: " + subscriptionResult.getPurchasesList().size());

                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Subscriptions are appended to the in-app list, so the merged result
                        // keeps the in-app response code; if the in-app query failed,
                        // processQueryResult drops both lists.
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    } else {
                        BillingLogger.e(TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    BillingLogger.v(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    BillingLogger.d(TAG, "queryPurchases() got an error response code: " +
                            purchasesResult.getResponseCode());
                }
                processQueryResult(purchasesResult);
            }
        });
    }

    /**
     * Loads the purchase history for one SKU type and feeds it to processQueryResult, which clears
     * ownedPurchases and handles each rebuilt purchase; subscription history is skipped when
     * subscriptions are unsupported.
     */
    public void queryPurchaseHistory(final String skuType) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (skuType.equals(BillingClient.SkuType.SUBS) && !areSubscriptionsSupported()) {
                    return;
                }
                billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult result,
                            List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        // The Purchase constructor parses the record's JSON and can throw, so a
                        // bad record aborts the whole batch and is only printed.
                        try {
                            int response = result.getResponseCode();
                            if (response == BillingClient.BillingResponseCode.OK) {
                                List<Purchase> list = new ArrayList<>();
                                for (PurchaseHistoryRecord record : purchaseHistoryRecordList) {
                                    list.add(new Purchase(record.getOriginalJson(), record.getSignature()));
                                }
                                Purchase.PurchasesResult res = new Purchase.PurchasesResult(result, list);
                                BillingLogger.d(TAG, "onPurchaseHistoryResponse: " + result + " list = "
                                        + res.getPurchasesList());
                                processQueryResult(res);
                            } else {
                                Log.d(TAG, String.format("queryPurchaseHistoryAsync responseCode %d: %s",
                                        response, result.getDebugMessage()));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each call starts a new connection attempt; onSetup runs only on OK.
     */
    public void startSetup(final Runnable onSetup) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int response = billingResult.getResponseCode();
                BillingLogger.d(TAG, "Setup finished. Response code: " + response);

                if (response == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    // onSetup runs before responseCode is assigned below, so inside it isResultOk
                    // still reflects the previous attempt.
                    if (onSetup != null) onSetup.run();
                }
                responseCode = response;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next runWhenReady reconnect before doing its work.
                connected = false;
            }
        });
    }

    /**
     * Runs the work now if connected; otherwise it becomes the setup callback and runs only if
     * that reconnect returns OK, else it is dropped.
     */
    private void runWhenReady(Runnable on) {
        if (connected) {
            on.run();
        } else {
            startSetup(on);
        }
    }

    /**
     * Reports revenue for a confirmed purchase; it needs cached details for the SKU and skips
     * otherwise. The amount is micros divided by one million, e.g. 1990000 micros becomes 1.99,
     * and subscriptions use the app_subs_revenue event name.
     */
    private void reportRevenue(final Purchase purchase, String skuType) {
        if (purchase == null) {
            return;
        }
        final SkuDetails skuDetails = getSkuDetails(purchase.getSku());
        if (skuDetails == null) {
            return;
        }
        String evtName = "app_iap_revenue";
        if (TextUtils.equals(skuType, "subs")) {
            evtName = "app_subs_revenue";
        }
        final double amount = skuDetails.getPriceAmountMicros() / 1000000.0;
        final String currency = skuDetails.getPriceCurrencyCode();
        final String orderId = purchase.getOrderId();
        try {
            AnalyticsBridge.trackTokenEvent(evtName, amount, currency, orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The analytics class is looked up by name through reflection, so billing works
            // without it; a missing class or method only prints a stack trace.
            Class<?> mobclickAgentClass = Class.forName("com.umeng.analytics.MobclickAgent");
            Method onEvent = mobclickAgentClass.getMethod("onEvent", Context.class, String.class, String.class);
            // Static method, so the target is null; the label joins the formatted price, currency
            // and micros, e.g. "$1.99-USD-1990000".
            onEvent.invoke(null,
                    BillingConfig2.currentActivity.getApplicationContext(),
                    evtName,
                    skuDetails.getPrice() + "-" + currency + "-" + skuDetails.getPriceAmountMicros());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String placeholderKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    public interface ResponseCodeCallback {
        void onResponseCode(int responseCode);
    }
}
