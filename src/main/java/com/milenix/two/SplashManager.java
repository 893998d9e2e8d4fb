/*
 * Shows a full-screen launch overlay on top of a given FrameLayout and later fades it out. show
 * builds a RelativeLayout with a background drawable, a center-cropped background image, a
 * top-centred logo and a bottom progress bar. It adds this to rootLayout and keeps it in
 * overlayView. hide animates the overlay's alpha to 0 over 500 ms and removes it from its parent
 * when the animation ends. getInstance is not synchronized, and all view work belongs on the UI
 * thread.
 */
package com.milenix.two;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class SplashManager {
    /**
     * The static instance keeps overlayView, and through it the activity context, until hide's
     * animation clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private static SplashManager instance;
    private View overlayView;

    public static SplashManager getInstance() {
        if (instance == null) {
            instance = new SplashManager();
        }
        return instance;
    }

    /**
     * Each call builds a new overlay and overwrites overlayView, so hide acts only on the most
     * recently shown one.
     */
    public void show(Activity activity, FrameLayout rootLayout) {
        overlayView = createOverlayView(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        );
        rootLayout.addView(overlayView, layoutParams);
    }

    private View createOverlayView(Activity activity) {
        RelativeLayout overlayLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // addView in show passes FrameLayout parameters, which replace these when the overlay is
        // attached.
        overlayLayout.setLayoutParams(params);
        // 设置背景图片
        overlayLayout.setBackgroundResource(R.drawable.milenix_launcher_bg);
        ImageView ivBg = new ImageView(activity);
        ivBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivBg.setBackgroundResource(R.drawable.milenix_launcher_bg);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        ivBg.setLayoutParams(bgParams);
        overlayLayout.addView(ivBg);
        // 添加 Logo
        ImageView logoImageView = new ImageView(activity);
        logoImageView.setBackgroundResource(R.drawable.milenix_launcher_ic);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Places the logo at the top edge, centred horizontally, at its natural size.
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoImageView.setLayoutParams(logoParams);
        overlayLayout.addView(logoImageView);

        // 进度条
        ProgressBar progressBar = new ProgressBar(activity);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The margin is 16 raw pixels, not density-independent units, so its visual size varies
        // with screen density.
        progressBarParams.bottomMargin = 16;
        progressBar.setLayoutParams(progressBarParams);
        overlayLayout.addView(progressBar);
        return overlayLayout;
    }

    /**
     * Does nothing if show was never called or the overlay is already detached. The fade runs on
     * the view itself, so the overlay keeps covering the screen until removal.
     */
    public void hide() {
        if (overlayView != null && overlayView.getParent() != null) {
            overlayView.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Re-checks the parent because the view may have been detached during
                            // the 500 ms fade. overlayView is cleared either way, so a later hide
                            // does nothing.
                            if (overlayView != null && overlayView.getParent() != null) {
                                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
                            }
                            overlayView = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    })
                    .start();
        }
    }
}
