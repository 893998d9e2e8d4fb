// Stand-in for the IronSource offerwall service: nothing is available until a test or the start
// plays the service with setOfferwallAvailable; a show opens on the main looper, and
// closeOfferwall plays the user closing it.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class IronSource {
    public enum AD_UNIT { OFFERWALL }

    public static String userId;
    public static String appKey;
    private static OfferwallListener listener;
    private static boolean available = false;

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Only the key is kept; the SDK also uses the activity and starts only the listed ad units.
     */
    public static void init(Activity activity, String key, AD_UNIT... units) {
        appKey = key;
        available = false;
    }

    public static void setOfferwallListener(OfferwallListener offerwallListener) {
        listener = offerwallListener;
    }

    public static boolean isOfferwallAvailable() {
        return available;
    }

    public static void showOfferwall() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (available) {
                    listener.onOfferwallOpened();
                } else {
                    listener.onOfferwallShowFailed(new IronSourceError(509, "Offerwall not available"));
                }
            }
        });
    }

    public static void setOfferwallAvailable(boolean isAvailable) {
        available = isAvailable;
        if (listener != null) listener.onOfferwallAvailable(isAvailable);
    }

    public static void closeOfferwall() {
        if (listener != null) listener.onOfferwallClosed();
    }
}
