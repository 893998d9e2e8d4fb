/*
 * Wraps android.util.Log so debug, verbose and error messages are dropped whenever the shared
 * DEBUG flag is false.
 */
package billing;

import android.util.Log;

class BillingLogger {
    /**
     * Starts true, so messages log until BillingSdk.init sets it from the app's debuggable flag.
     */
    private static boolean DEBUG = true;

    public static void setDebug(boolean debuggable) {
        DEBUG = debuggable;
    }

    public static void d(String tag, String message) {
        if (!DEBUG) {
            return;
        }
        Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        if (!DEBUG) {
            return;
        }
        Log.v(tag, message);
    }

    public static void e(String tag, String message) {
        if (!DEBUG) {
            return;
        }
        Log.e(tag, message);
    }
}
