/*
 * Stand-in for Play Billing (library 3 API): the client and, in its static part, the store's side.
 * It answers unpaid: setup succeeds, the store lists only the products a test adds, a billing
 * flow ends with USER_CANCELED and no purchase, and owned purchases and history are empty. Only a
 * test's own call adds a product or a purchase, or makes the next flow end in a purchase.
 * Answers arrive on the main looper, as the service's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    // The store's side, shared by every client.
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private static final Map<String, List<PurchaseHistoryRecord>> history = new HashMap<>();
    private static Purchase nextFlowPurchase;
    private static int connections;

    /** Lists a product in the store. */
    public static void addProduct(SkuDetails details) {
        products.add(details);
    }

    /** A purchase made elsewhere: the user owns it and it is in the history. */
    public static void addPurchase(String skuType, Purchase purchase) {
        list(owned, skuType).add(purchase);
        list(history, skuType).add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
    }

    /** The next billing flow ends in this purchase instead of being canceled. */
    public static void purchaseOnNextFlow(Purchase purchase) {
        nextFlowPurchase = purchase;
    }

    public static List<Purchase> ownedPurchases(String skuType) {
        return new ArrayList<>(list(owned, skuType));
    }

    public static int openConnections() {
        return connections;
    }

    public static void reset() {
        products.clear();
        owned.clear();
        history.clear();
        nextFlowPurchase = null;
        connections = 0;
    }

    private static <T> List<T> list(Map<String, List<T>> map, String skuType) {
        if (!map.containsKey(skuType)) {
            map.put(skuType, new ArrayList<T>());
        }
        return map.get(skuType);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is not kept, unlike Play Billing, whose builder holds the context it is given.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This builds without checks, whereas Play Billing's build throws when no listener was set
         * or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    ready = true;
                    connections++;
                }
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        if (ready) {
            ready = false;
            connections--;
        }
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
                    return;
                }
                List<SkuDetails> found = new ArrayList<>();
                for (SkuDetails details : products) {
                    if (details.getType().equals(params.skuType) && params.skus.contains(details.getSku())) {
                        found.add(details);
                    }
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
            }
        });
    }

    /**
     * The activity is ignored and no purchase screen opens, unlike Play Billing, which shows its
     * purchase screen from this activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (params.skuDetails == null || !products.contains(params.skuDetails)) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        final Purchase purchase = nextFlowPurchase;
        nextFlowPurchase = null;
        if (purchase != null) {
            addPurchase(params.skuDetails.getType(), purchase);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    private static int findOwned(String skuType, String purchaseToken) {
        List<Purchase> purchases = list(owned, skuType);
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                return i;
            }
        }
        return -1;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int index = findOwned(SkuType.INAPP, params.purchaseToken);
                if (!ready || index < 0) {
                    listener.onConsumeResponse(result(ready ? BillingResponseCode.ITEM_NOT_OWNED
                            : BillingResponseCode.SERVICE_DISCONNECTED), params.purchaseToken);
                    return;
                }
                list(owned, SkuType.INAPP).remove(index);
                listener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only subscription purchases can be acknowledged here, so an in-app purchase
                // answers ITEM_NOT_OWNED in this stub, whereas Play Billing acknowledges in-app
                // purchases too.
                int index = findOwned(SkuType.SUBS, params.purchaseToken);
                if (!ready || index < 0) {
                    listener.onAcknowledgePurchaseResponse(result(ready ? BillingResponseCode.ITEM_NOT_OWNED
                            : BillingResponseCode.SERVICE_DISCONNECTED));
                    return;
                }
                Purchase purchase = list(owned, SkuType.SUBS).get(index);
                try {
                    JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                    list(owned, SkuType.SUBS).set(index, new Purchase(json.toString(), purchase.getSignature()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<Purchase>());
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), ownedPurchases(skuType));
    }

    public void queryPurchaseHistoryAsync(final String skuType, final PurchaseHistoryResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onPurchaseHistoryResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
                    return;
                }
                listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK),
                        new ArrayList<>(list(history, skuType)));
            }
        });
    }
}
