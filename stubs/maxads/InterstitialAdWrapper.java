/*
 * Stand-in for the MAX interstitial ad object (the ad service cannot be had here).
 */
package maxads;

import android.app.Activity;

public class InterstitialAdWrapper extends AdWrapper {
    public InterstitialAdWrapper(String unitId, Activity activity) {
        super(unitId);
    }
}
