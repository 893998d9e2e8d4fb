/*
 * Static entry point that forwards each call to the single BillingViewModel instance. init must
 * run first: it stores the activity and listener in BillingConfig2, sets logging from the app's
 * debuggable flag, creates the billing manager and logs the library version. Query, purchase and
 * price calls depend on that state.
 */
package billing;

import android.app.Activity;

import androidx.collection.ArrayMap;

import analytics.ModuleVersionInfo;
import app.events.EventTracker;

public class BillingSdk {
    public static void init(Activity activity, BillingEventListener listener) {
        BillingLogger.setDebug(AppUtils.isDebug(activity));
        BillingConfig2.currentActivity = activity;
        BillingConfig2.listener = listener;

        BillingViewModel.getInstance().init(activity);
        // Reports the library name and its module version as one event map.
        EventTracker
                .logMap("newbyear_lib_ver", new ArrayMap<String, Object>() {{put("name", "billing");put("value", ModuleVersionInfo.version);}});
    }

    public static void onResume(Activity activity) {
        BillingViewModel.getInstance().onResume(activity);
    }

    public static void destroy(Activity activity) {
        BillingViewModel.getInstance().destroy(activity);
    }

    public static void onLoginSuccess(String token) {
        BillingConfig2.loginToken = token;
    }

    public static boolean isBillingInitSuccess() {
        return BillingViewModel.getInstance().isBillingInitSuccess();
    }

    public static void queryProductDetails(String[] iapSkuArray, String[] subscribeSkuArray) {
        BillingViewModel.getInstance().queryProductDetails(iapSkuArray, subscribeSkuArray);
    }

    public static void queryPurchaseHistory() {
        BillingViewModel.getInstance().queryPurchaseHistory();
    }

    //launchFlow必须在主线程调
    public static void launchBillingFlow(final String sku) {
        // Uses the activity stored by init, so calling this before init throws a
        // NullPointerException.
        BillingConfig2.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The boolean result is discarded, since this runs later on the UI thread.
                BillingViewModel.getInstance().launchPurchaseFlow(sku);
            }
        });
    }

    public static String getProductPrice(String sku) {
        return BillingViewModel.getInstance().getProductPrice(sku);
    }

    public static String getProductOriginalPrice(String sku) {
        return BillingViewModel.getInstance().getProductOriginalPrice(sku);
    }

    /**
     * Returns false when no billing manager exists, as before init or after destroy.
     */
    public static boolean isOwned(String sku) {
        return BillingViewModel.getInstance().isOwned(sku);
    }
}
