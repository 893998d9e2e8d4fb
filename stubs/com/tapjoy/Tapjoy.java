/*
 * Stand-in for the Tapjoy SDK (the ad network cannot be had here).
 */
package com.tapjoy;

public class Tapjoy {
    public static String getVersion() {
        return "12.8.1";
    }
}
