/*
 * Static slots: UnityPlayerActivity stores itself in currentActivity; callback takes a referrer
 * string.
 */
package app.state;

import android.app.Activity;

public class ConnectivityHelper {
    public static Activity currentActivity;
    public static ReferrerCallback callback;

    public interface ReferrerCallback {
        void onReferrer(String referrer);
    }
}
