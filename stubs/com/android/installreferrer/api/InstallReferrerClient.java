// Stand-in for the Play Install Referrer client (the app store's side): it has no referrer unless a
// test or the start gives one with setReferrer, and can drop the next connections with
// disconnectNext. The connection answers on the main looper, as the service binding would.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    private static ReferrerDetails referrer = new ReferrerDetails("", 0, 0);
    private static int disconnects = 0;
    public static int connections = 0;
    private boolean connected = false;

    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
    }

    public static void setReferrer(String url, long clickSeconds, long installBeginSeconds) {
        referrer = new ReferrerDetails(url, clickSeconds, installBeginSeconds);
    }

    public static void disconnectNext(int count) {
        disconnects = count;
    }

    /**
     * The context is ignored, so a null one is not refused as the library's builder does.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        connections++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (disconnects > 0) {
                    disconnects--;
                    listener.onInstallReferrerServiceDisconnected();
                    return;
                }
                connected = true;
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public ReferrerDetails getInstallReferrer() {
        if (!connected) {
            throw new IllegalStateException("not connected");
        }
        return referrer;
    }
}
