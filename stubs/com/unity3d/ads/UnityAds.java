/*
 * Stand-in for the Unity Ads SDK's version call (the ad network cannot be had here).
 */
package com.unity3d.ads;

public class UnityAds {
    public static String getVersion() {
        // A fixed string, unlike the real SDK's.
        return "4.0.0";
    }
}
