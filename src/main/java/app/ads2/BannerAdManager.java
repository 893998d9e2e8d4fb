/*
 * Keeps a single MAX banner for the whole app and shows it at the bottom of a screen. setUnitId
 * must come before attach, because attach starts loadAd, and loadAd does nothing while the unit id
 * is empty or the text "null". showBannerAd needs a loaded wrapper and an attached activity; it
 * adds the banner view and starts auto refresh. hideBannerAd throws the wrapper away and at once
 * builds and loads a fresh one. The wrapper's callbacks go to the AdListener with an empty id, and
 * a load failure sets a flag that makes the next showBannerAd hide and reload instead of showing.
 */
package app.ads2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import maxads.BannerAdWrapper;

public class BannerAdManager {
    private static final String TAG = "AppsFlyerBanner";
    /**
     * Created by the first loadAd that passes the unit id checks. Later loadAd calls keep this
     * view until hideBannerAd recycles it.
     */
    private static BannerAdWrapper adView;
    private final static BannerAdManager INSTANCE = new BannerAdManager();
    private Activity activity = null;
    private ViewGroup container = null;
    private AdListener listener = null;
    private String unitId = "";
    /**
     * Pixel size of the banner, set by attach: full screen width and a height of width / 6.4, so a
     * 1080 px wide screen gives 1080 x 168 (168.75 truncated).
     */
    private int width, height;
    /**
     * Set by the failure callback and cleared on each loadAd that passes the unit id checks; while
     * true, showBannerAd recycles and reloads instead of adding the view.
     */
    private boolean loadFailed = false;

    public static BannerAdManager getInstance() {
        return INSTANCE;
    }

    private BannerAdManager() {
    }

    public void attach(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        // loadAd runs before width and height are set, which is harmless because only showBannerAd
        // reads them.
        loadAd();

        this.width = activity.getResources().getDisplayMetrics().widthPixels;
        this.height = (int) (width / 6.4f);
    }

    private void loadAd() {
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "unit is is empty");
            return;
        }
        if (TextUtils.equals(unitId, "null")) {
            Log.e(TAG, "unit is is null");
            return;
        }
        // The flag is cleared before the adView check, so a repeated attach with a live wrapper
        // clears an earlier failure without starting a new request.
        loadFailed = false;
        if (adView != null) return;
        adView = new BannerAdWrapper(unitId, activity);
        adView.setListener(new MaxAdViewAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Banner callbacks have no placement id to report, so every one passes an empty
                // string.
                if (listener != null) listener.onAdLoaded("");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                loadFailed = true;
                Log.e(TAG, "onBannerFailed " + error.getAdLoadFailureInfo());
                if (listener != null) listener.onAdLoadFailed("");
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) listener.onAdShow("");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (listener != null) listener.onAdClosed("");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) listener.onAdClicked("");
            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });
        adView.loadAd();
    }

    private boolean isAvailable() {
        return activity != null;
    }

    public void showBannerAd(int position) {
        if (loadFailed) {
            hideBannerAd();
            return;
        }
        if (adView == null || !isAvailable()) return;
        // A view that already has a parent is on screen; adding it again would make addView throw,
        // so the call ends here.
        if (adView.getView().getParent() != null) return;
        if (container != null) {
            // FrameLayout and RelativeLayout containers get bottom-aligned params. Any other
            // container type, or no container, falls back to adding the banner to the activity's
            // content, bottom and centred.
            if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, this.height, Gravity.BOTTOM);
                container.addView(adView.getView(), params);
            } else if (container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, this.height);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                container.addView(adView.getView(), params);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, this.height);
                params.bottomMargin = 0;
                params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                activity.addContentView(adView.getView(), params);
            }
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, this.height);
            params.bottomMargin = 0;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
            activity.addContentView(adView.getView(), params);
        }
        // Refresh starts only once the view is placed, so a banner that was loaded but never shown
        // does not refresh.
        adView.startAutoRefresh();
    }

    public void hideBannerAd() {
        if (adView != null) {
            // adView must become null, or the loadAd below would return early and keep the
            // recycled wrapper.
            adView.recycle();
            adView = null;
        }
        // A new wrapper is built only after attach has set an activity; before that, hiding just
        // drops the old view.
        if (isAvailable()) loadAd();
    }

    public BannerAdManager setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }


    public BannerAdManager setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }
}
