/*
 * Stand-in for the Fyber Marketplace SDK's version call (the ad network cannot be had here).
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    public static String getVersion() {
        return "8.1.0";
    }
}
