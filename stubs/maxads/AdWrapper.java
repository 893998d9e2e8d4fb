/*
 * Stand-in for the part the MAX ad objects share (the ad service cannot be had here). A load fills
 * the ad and reports it on the main looper; a show reports displayed, then the reward (rewarded
 * ads), then hidden. A test plays the service's side through the two switches
 * and reads the unit ids asked for.
 */
package maxads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AdWrapper {
    /** How many of the next loads, of any ad, fail with no fill. */
    public static int failNextLoads;
    /** Makes the next show report displayed and never hidden, as when the ad stays open. */
    public static boolean hangNextShow;
    /** The unit id of every load asked of the service, in order. */
    public static final List<String> requests = new ArrayList<>();

    protected final String unitId;
    protected final MaxAd ad;
    protected MaxAdListener listener;
    private boolean ready;

    protected AdWrapper(String unitId) {
        this.unitId = unitId;
        this.ad = () -> unitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        requests.add(unitId);
        final boolean fail = failNextLoads > 0;
        if (fail) failNextLoads--;
        post(() -> {
            if (fail) {
                listener.onAdLoadFailed(unitId, () -> "no fill for " + unitId);
            } else {
                ready = true;
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(String placement) {
        if (!ready) return;
        ready = false;
        final boolean hang = hangNextShow;
        hangNextShow = false;
        post(() -> {
            listener.onAdDisplayed(ad);
            if (hang) return;
            onWatched();
            listener.onAdHidden(ad);
        });
    }

    /** Called when a shown ad has been watched to its end, before it is hidden. */
    protected void onWatched() {
    }

    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
