/*
 * Stand-in for the Chartboost SDK's version call (the ad network cannot be had here).
 */
package com.chartboost.sdk;

public class Chartboost {
    public static String getSDKVersion() {
        return "8.2.1";
    }
}
