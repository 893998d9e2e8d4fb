/*
 * Stand-in for AppLovin MAX's load or display error (the ad service cannot be had here).
 */
package com.applovin.mediation;

public interface MaxError {
    String getAdLoadFailureInfo();
}
