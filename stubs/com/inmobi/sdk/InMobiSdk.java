/*
 * Stand-in for the InMobi SDK's version call (the ad network cannot be had here).
 */
package com.inmobi.sdk;

public class InMobiSdk {
    public static String getVersion() {
        return "10.0.1";
    }
}
