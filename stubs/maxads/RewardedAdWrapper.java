/*
 * Stand-in for the MAX rewarded ad object, one per unit id (the ad service cannot be had here).
 */
package maxads;

import android.app.Activity;

import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class RewardedAdWrapper extends AdWrapper {
    private static final Map<String, RewardedAdWrapper> INSTANCES = new HashMap<>();

    private RewardedAdWrapper(String unitId) {
        super(unitId);
    }

    public static synchronized RewardedAdWrapper getInstance(String unitId, Activity activity) {
        RewardedAdWrapper instance = INSTANCES.get(unitId);
        if (instance == null) {
            instance = new RewardedAdWrapper(unitId);
            INSTANCES.put(unitId, instance);
        }
        return instance;
    }

    @Override
    protected void onWatched() {
        ((MaxRewardedAdListener) listener).onUserRewarded(ad, () -> 1);
    }
}
