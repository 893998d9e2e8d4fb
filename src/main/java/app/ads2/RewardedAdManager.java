/*
 * Keeps one rewarded video loaded and shows it on request, for the whole app, in the same way as
 * the interstitial manager but with a reward callback. load gets a wrapper from
 * RewardedAdWrapper.getInstance, sets the MAX listener and starts a request. Callbacks go to the
 * AdListener with lastAdId. Failures post a doubling retry delay on the AppContext handler, and a
 * load, display or close resets it. lastShowTime tracks a display that is still open: it is set
 * when the ad displays and cleared when it closes. hasRewardedVideo uses it to force a reload when
 * an ad seems stuck on screen.
 */
package app.ads2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.concurrent.TimeUnit;

import app.events.AppContext;
import maxads.RewardedAdWrapper;

public class RewardedAdManager {
    private static final String TAG = "AppsFlyerRewarded";
    private final static RewardedAdManager INSTANCE = new RewardedAdManager();
    /**
     * Set by showRewardedVideo just before showAd, so reward and close callbacks report the id of
     * the most recent show.
     */
    public static String lastAdId = "";
    private RewardedAdWrapper rewardedAd;

    private String unitId = "";
    private int retryCount = 0;
    /**
     * Non-zero only while an ad is displayed and not yet hidden; hasRewardedVideo reads it to
     * detect a display that never closed.
     */
    private long lastShowTime = 0;

    private AdListener listener = null;

    private RewardedAdManager() {
    }

    public static RewardedAdManager getInstance() {
        return INSTANCE;
    }

    public RewardedAdManager load(Activity activity) {
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "unit is is empty");
            return this;
        }
        if (TextUtils.equals(unitId, "null")) {
            Log.e(TAG, "unit is is null");
            return this;
        }
        // The wrapper comes from a factory rather than a constructor, and the listener below is
        // set again on every load.
        rewardedAd = RewardedAdWrapper.getInstance(unitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // The reward is reported separately from close, so listeners should grant it here,
                // not in onAdClosed.
                if (listener != null) listener.onAdRewarded(lastAdId);
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) listener.onAdLoaded(lastAdId);
                resetRetry();
            }

            @Override
            public void onAdLoadFailed(String unitId, MaxError error) {
                Log.e(TAG, "onRewardedVideoAdFailed: " + error.getAdLoadFailureInfo());
                if (listener != null) listener.onAdLoadFailed(lastAdId);
                scheduleRetry();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                lastShowTime = System.currentTimeMillis();
                if (listener != null) listener.onAdShow(lastAdId);
                resetRetry();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Clearing the stamp on close means the 45 s check in hasRewardedVideo only fires
                // for displays that never reported being hidden.
                lastShowTime = 0;
                if (listener != null) listener.onAdClosed(lastAdId);
                resetRetry();
                // The next rewarded video is requested right after the close callback, with the
                // retry count already back to zero.
                if (rewardedAd != null) rewardedAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) listener.onAdClicked(lastAdId);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.e(TAG, "onAdDisplayFailed: " + error.getAdLoadFailureInfo());
                scheduleRetry();
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
            }
        });
        rewardedAd.loadAd();
        return this;
    }

    /**
     * Only the wrapper's readiness decides the answer; adId is not consulted.
     */
    public boolean hasRewardedVideo(String adId) {
        if (rewardedAd == null) {
            return false;
        } else if (rewardedAd.isReady()) {
            return true;
        }
        // An ad shown more than 45 seconds ago without being hidden: reload.
        if (lastShowTime > 0 && System.currentTimeMillis() - lastShowTime > 45000) {
            // The stamp is cleared first so the forced reload happens only once per stuck display.
            // For example, an ad shown at time t and checked at t + 50 s reloads, but a check at t
            // + 60 s does not reload again.
            lastShowTime = 0;
            rewardedAd.loadAd();
        }
        return false;
    }

    public void showRewardedVideo(String adId) {
        if (hasRewardedVideo(adId)) {
            lastAdId = adId;
            rewardedAd.showAd(adId);
        }
    }

    public RewardedAdManager setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }


    public RewardedAdManager setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }


    // Reloads after a delay that doubles with each failure, capped at 2^9 s.
    private void scheduleRetry() {
        // Delays run 1, 2, 4 … 512 s. From the tenth failure on they stay at 512 until a load,
        // display or close resets the count.
        if (retryCount > 9) retryCount = 9;
        // For example, the first failure uses retryCount 0, giving 2^0 = 1 s, that is 1000 ms. The
        // tenth and later failures are clamped to 2^9 = 512 s.
        long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryCount));
        AppContext.getHandler().postDelayed(retryRunnable, delay);
        retryCount++;
    }

    private void resetRetry() {
        retryCount = 0;
    }

    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // The reload uses whichever wrapper is current when the delay ends.
            if (rewardedAd != null) rewardedAd.loadAd();
        }
    };
}
