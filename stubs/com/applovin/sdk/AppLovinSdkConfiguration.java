/*
 * Stand-in for the configuration AppLovin hands to its initialisation listener (the ad service
 * cannot be had here).
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
