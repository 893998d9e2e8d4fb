/*
 * Stand-in for AppLovin MAX's loaded ad (the ad service cannot be had here).
 */
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
