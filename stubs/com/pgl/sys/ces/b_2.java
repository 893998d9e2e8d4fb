/*
 * Stand-in for Pangle's security SDK entry (com.pgl.sys.ces): a() builds the report SDK and keeps
 * the app key it is given and the device id it reads; c and d are the flags the init and verify
 * requests set. It reports nowhere.
 */
package com.pgl.sys.ces;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;

import sdk.bridge.ReportSdk;
import sdk.bridge.WifiInfoProvider;

public class b_2 implements ReportSdk {
    public static boolean c;
    public static boolean d;
    private static String appKey = "";
    private static String deviceId = "";

    public static ReportSdk a(Context context, String appId, int buildFlag, WifiInfoProvider wifiProvider) {
        appKey = appId;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new b_2();
    }

    public static String b() {
        return appKey;
    }

    public static String c() {
        return deviceId;
    }

    @Override public void reportNow(String str) {}

    @Override public void setCustomInfo(HashMap<String, Object> customData) {}

    @Override public void setParams(String param1, String param2) {}

    @Override public String pullVer(String str) {
        return "";
    }

    @Override public String pullSg() {
        return "";
    }
}
