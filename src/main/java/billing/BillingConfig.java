/*
 * Fixed billing identifiers: a test-package check on the running app's package name, a test
 * product id, and the id prefixes used to tell subscriptions from one-time products.
 */
package billing;

import android.content.Context;
import android.text.TextUtils;

public final class BillingConfig {
    public static boolean isBillingTestPackName(Context context) {
        return TextUtils.equals("com.example.kotlin.trivialdrive", context.getPackageName())
                || TextUtils.equals("com.tape.luyin", context.getPackageName());
    }

    public static final String TEST_PURCHASED_SKU = "android.test.purchased";

    public static final String SUBS_SKU_PREFIX = "subs_";

    public static final String IAP_SKU_PREFIX = "iap_";

    public static final String SUBS_DY3_SKU = "subs_dy3";
}
