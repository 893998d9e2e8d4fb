/*
 * Base for offerwall screens: subclasses supply initialize and show, and can cover the activity
 * with a dimming overlay that holds a centered spinner while content loads. showLoading and
 * hideLoading share loadingView, so repeating either call does nothing until the other one runs.
 */
package adcore;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * An offerwall shown over the activity; while it loads, a plain overlay with a spinner covers the
 * screen.
 */
public abstract class OfferwallBase {
    protected Activity activity;
    private View loadingView;

    public OfferwallBase(Activity activity) {
        this.activity = activity;
    }

    public abstract void initialize();

    public abstract void show();

    public void showLoading() {
        // At most one overlay: a second call while it is up returns at once.
        if (loadingView != null) return;
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x80000000);
        // Clickable so touches stop at the overlay instead of reaching the views below.
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = overlay;
        activity.addContentView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideLoading() {
        if (loadingView == null) return;
        // Removed from whatever parent holds it; the reference is cleared even when there was no
        // parent.
        if (loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        loadingView = null;
    }
}
