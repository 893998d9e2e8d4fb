/*
 * Holds app-wide configuration in static fields. Most are set once, when the class loads, from
 * StringDecoder.decode. appId stays null, and adUnitId, channelName and umChannel start as empty
 * strings.
 */
package com.milenix.two;

import strings.StringDecoder;

public class AppConfig {

    public static final String serverUrl = StringDecoder.decode(new byte[]{}, "");

    public static final String apiKey = StringDecoder.decode(new byte[]{}, "");

    public static final String eventName = StringDecoder.decode(new byte[]{}, "");


    public static final String campaignKey = StringDecoder.decode(new byte[]{}, "");

    public static final String sourceKey = StringDecoder.decode(new byte[]{}, "");
    public static final String tagKey = StringDecoder.decode(new byte[]{}, "");

    /**
     * privacyUrl and supportLabel are not final, so other code may reassign them after the class
     * has loaded.
     */
    public static String privacyUrl = StringDecoder.decode(new byte[]{}, "");
    public static String supportLabel = StringDecoder.decode(new byte[]{}, "");
    public static final String appId = null;
    public static String adUnitId = "";
    public static String channelName = "";
    public static String umChannel = "";
}
