/*
 * Stand-in for the AppLovin SDK settings (the ad service cannot be had here).
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verboseLogging;

    /**
     * Only stored; nothing here logs more, unlike the SDK.
     */
    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
