/*
 * Keeps one interstitial ad loaded and shows it on request, for the whole app. load needs a unit
 * id set by setUnitId. Each call builds a new wrapper, wires its MAX callbacks and starts a
 * request. Callbacks go to the AdListener tagged with lastAdId. A failed load or display posts a
 * retry on the AppContext handler with a delay that doubles each time, while a load, display or
 * close resets that delay. Closing an ad reloads at once, so the next show usually finds one
 * ready.
 */
package app.ads2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.events.AppContext;
import maxads.InterstitialAdWrapper;

public class InterstitialAdManager {
    private static final String TAG = "AppsFlyerInterstitial";
    private final static InterstitialAdManager INSTANCE = new InterstitialAdManager();
    /**
     * Set by showInterstitialAd just before showAd, so every later callback, including the
     * reload's load events, reports the id of the most recent show; before any show it is empty.
     */
    public static String lastAdId = "";
    private InterstitialAdWrapper interstitialAd;
    /**
     * Epoch milliseconds of the latest display or close, 0 until the first display; read by
     * callers through getLastShowTime.
     */
    private long lastShowTime = 0;

    private AdListener listener = null;

    private String unitId = "";
    private int retryCount = 0;

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return INSTANCE;
    }

    public InterstitialAdManager load(Activity activity) {
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "unit is is empty");
            return this;
        }
        if (TextUtils.equals(unitId, "null")) {
            Log.e(TAG, "unit is is null");
            return this;
        }
        // Each load replaces the wrapper. The retry runnable and the readiness checks always use
        // the newest one.
        interstitialAd = new InterstitialAdWrapper(unitId, activity);
        interstitialAd.setListener(new MaxAdListener() {


            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) listener.onAdLoaded(lastAdId);
                resetRetry();
            }

            @Override
            public void onAdLoadFailed(String unitId, MaxError error) {

                Log.e(TAG, "onInterstitialAdLoadFail: " + error.getAdLoadFailureInfo());
                if (listener != null) listener.onAdLoadFailed(lastAdId);
                scheduleRetry();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) listener.onAdShow(lastAdId);
                recordShowTime();
                resetRetry();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                resetRetry();
                if (interstitialAd != null) {
                    // The next interstitial is requested as soon as this one closes, with the
                    // retry count already back to zero.
                    interstitialAd.loadAd();
                }
                if (listener != null) listener.onAdClosed(lastAdId);
                // The time is stamped again on close, so lastShowTime marks when the user got back
                // to the app, not just when the ad started.
                recordShowTime();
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
        });
        interstitialAd.loadAd();
        return this;
    }

    /**
     * Readiness depends only on the wrapper; adId is not consulted here and is only passed on to
     * showAd.
     */
    public boolean hasInterstitialAd(String adId) {
        if (interstitialAd == null) {
            return false;
        } else if (interstitialAd.isReady()) {
            return true;
        }
        return false;
    }

    public void showInterstitialAd(String adId) {
        if (hasInterstitialAd(adId)) {
            lastAdId = adId;
            interstitialAd.showAd(adId);
        }
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void recordShowTime() {
        lastShowTime = (new Date()).getTime();
    }


    public InterstitialAdManager setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }


    public InterstitialAdManager setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }


    // Reloads after a delay that doubles with each failure, capped at 2^9 s.
    private void scheduleRetry() {
        // Delays run 1, 2, 4 … 512 s. From the tenth failure on they stay at 512 until a load,
        // display or close resets the count.
        if (retryCount > 9) retryCount = 9;
        // For example, retryCount 3 gives 2^3 = 8 s, that is 8000 ms, and the count then rises to
        // 4 for the next failure.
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
            // The reload uses whatever wrapper is current when the delay runs out, not the one
            // that failed.
            if (interstitialAd != null) interstitialAd.loadAd();
        }
    };

}
