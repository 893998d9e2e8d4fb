/*
 * Stand-in for the AdColony SDK's version call (the ad network cannot be had here).
 */
package com.adcolony.sdk;

public class AdColony {
    public static String getSDKVersion() {
        return "4.6.5";
    }
}
