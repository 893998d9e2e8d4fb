/*
 * Stand-in for the ironSource SDK's version call (the ad network cannot be had here).
 */
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    public static String getSDKVersion() {
        return "7.1.11";
    }
}
