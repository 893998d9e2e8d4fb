/*
 * Stand-in for AppLovin MAX's reward (the ad service cannot be had here).
 */
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();
}
