/*
 * Static state shared process-wide: current activity, listener, login token.
 */
package billing;

import android.app.Activity;

public class BillingConfig2 {
    public static Activity currentActivity;
    public static BillingEventListener listener;
    public static String loginToken = "";
}
