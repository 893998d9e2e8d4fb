/*
 * Stand-in for the Pangle SDK's entry point, as far as its version call (the ad network cannot be
 * had here).
 */
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
