/*
 * Lazily creates one ReportSdk through b_2.a and returns it on every later call; only the first
 * call that finds no instance uses its arguments.
 */
package sdk.bridge;

import android.content.Context;

import com.pgl.sys.ces.b_2;

public class ReportSdkProvider
{
    /**
     * Marked volatile so the double-checked locking publishes a fully built instance to other
     * threads.
     */
    private static volatile ReportSdk instance;

    public static ReportSdk getInstance(Context ctx, String appId, int buildFlag, WifiInfoProvider wifiProvider) {
        if (instance == null) {
            synchronized (ReportSdkProvider.class) {
                if (instance == null) {
                    instance = b_2.a(ctx, appId, buildFlag, wifiProvider);
                }
            }
        }
        return instance;
    }
}
