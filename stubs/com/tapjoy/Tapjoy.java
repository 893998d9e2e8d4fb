// Stand-in for the Tapjoy SDK: connect succeeds on the main looper for a non-empty key; a test can
// make the next placement request fail, and read the placement last shown.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Hashtable;

public class Tapjoy {
    private static boolean connected = false;
    private static TJError nextRequestError;
    public static String userId;
    public static TJPlacement shown;

    public static String getVersion() {
        return "12.8.1";
    }

    /**
     * Ignores context and flags, which Tapjoy's connect applies.
     */
    public static void connect(Context context, final String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = !TextUtils.isEmpty(sdkKey);
                if (listener == null) return;
                if (connected) listener.onConnectSuccess();
                else listener.onConnectFailure();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void failNextRequest(String message) {
        nextRequestError = new TJError(-1, message);
    }

    static TJError takeRequestError() {
        TJError error = nextRequestError;
        nextRequestError = null;
        return error;
    }
}
