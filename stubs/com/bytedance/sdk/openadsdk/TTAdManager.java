/*
 * Stand-in for the Pangle ad manager's version call (the ad network cannot be had here).
 */
package com.bytedance.sdk.openadsdk;

public class TTAdManager {
    public String getSDKVersion() {
        return "4.1.0.2";
    }
}
