/*
 * Makes a single FrameLayout its whole content and hands it first to the splash and then to
 * monetization for ad placement. The SDK initializer and the offerwalls start after that. Each
 * lifecycle callback is forwarded to MonetizationManager, and pause also reaches the offerwalls.
 */
package com.milenix.two;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import ads.offerwall.OfferWallManager;
import app.ads.MonetizationManager;
import app.state.ConnectivityHelper;

/**
 * The engine's activity: the root layout the game, the splash and the banner share, and the
 * lifecycle the SDK follows.
 */
public class UnityPlayerActivity extends Activity {
    protected FrameLayout rootLayout;
    public OfferWallManager offerWallManager;

    /** Sends a message to the engine. */
    public static void UnitySendMessage(String method, String message) {
        // The engine object's name is not given here; MonetizationManager's is hidden.
        UnityPlayer.UnitySendMessage("", method, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any SDK setup below, and again on resume, so the static points at the
        // activity most recently created or resumed.
        ConnectivityHelper.currentActivity = this;
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
        SplashManager.getInstance().show(this, rootLayout);
        MonetizationManager.getInstance().initAds(this, rootLayout);
        SdkInitializer.getInstance().init(this);
        // Built after the other setup steps; tests read this public field once setup has run.
        offerWallManager = new OfferWallManager(this);
        offerWallManager.initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectivityHelper.currentActivity = this;
        MonetizationManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MonetizationManager.getInstance().onPause(this);
        offerWallManager.onPause();
    }

    @Override
    protected void onDestroy() {
        // Monetization is torn down while the activity is still alive, before super.onDestroy.
        MonetizationManager.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MonetizationManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
