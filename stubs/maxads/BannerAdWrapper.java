/*
 * Stand-in for the MAX banner ad view (the ad service cannot be had here). Its view is a plain
 * grey bar that refreshes its ad while shown.
 */
package maxads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class BannerAdWrapper extends AdWrapper {
    public static final long REFRESH_MS = 15000;
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    public BannerAdWrapper(String unitId, Activity activity) {
        super(unitId);
        view = new View(activity);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public View getView() {
        return view;
    }

    /** Loads a fresh ad every REFRESH_MS while the banner is up, each reported like a load. */
    public void startAutoRefresh() {
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_MS);
    }

    /** Stops the refresh and takes the view off its parent. */
    public void recycle() {
        handler.removeCallbacks(refresh);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }
}
