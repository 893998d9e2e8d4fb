/*
 * String constants that name configuration keys: the banner, interstitial and rewarded unit ids
 * for two ad networks, plus one network's app id and app key.
 */
package app.ads2;

public class AdUnitKeys {

    public static final String MAX_BANNER_UNIT = "MAX_UNIT_ID_BANNER";
    public static final String MAX_INTERSTITIAL_UNIT = "MAX_UNIT_ID_INTERSTITIAL";
    public static final String MAX_REWARD_UNIT = "MAX_UNIT_ID_REWARD";

    public static final String TOPON_APP_ID_KEY = "TOPON_APP_ID";
    public static final String TOPON_APP_KEY_NAME = "TOPON_APP_KEY";
    public static final String TOPON_BANNER_UNIT = "TOPON_UNIT_ID_BANNER";
    public static final String TOPON_INTERSTITIAL_UNIT = "TOPON_UNIT_ID_INTERSTITIAL";
    public static final String TOPON_REWARD_UNIT = "TOPON_UNIT_ID_REWARD";
}
