// Stand-in for Umeng's start-up configuration: keeps the key, channel and switches it was given.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static String appKey;
    public static String channel;
    public static boolean encryptEnabled;
    public static boolean logEnabled;

    /**
     * Ignores deviceType and pushSecret, which Umeng's init uses.
     */
    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
