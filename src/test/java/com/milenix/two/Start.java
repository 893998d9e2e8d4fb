package com.milenix.two;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ads.MonetizationManager;
import app.ads2.RewardedAdManager;
import reportserver.ReportServer;

/**
 * The start (not a test: surefire runs it only when named): App and UnityPlayerActivity launched
 * under Robolectric with the report server running; it plays the engine's part briefly and prints
 * what the engine received and what the server stored.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        ReportServer server = new ReportServer();
        RewardedAdManager.getInstance().setUnitId("rewarded-unit"); // the built-in rewarded unit id, AppConfig.appId, is null
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MonetizationManager engine = MonetizationManager.getInstance();
        engine.setUnityReady();
        engine.onLoginSuccess("player-1", server.url());
        // The video is shown only when one is reported for the placement, so the run also works
        // without a fill.
        if (engine.hasRewardedVideo("daily_chest")) engine.showRewardedVideo("daily_chest");
        engine.logUserEvent("level_up", 2);
        SplashManager.getInstance().hide();
        // 600 ms of main-looper time lets the splash fade finish before the view count is printed.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The report thread sends on its own. Wait up to 5000 ms for level_up to be stored so the
        // printout includes it.
        server.await(() -> server.events("player-1").toString().contains("level_up"), 5000);

        System.out.println("== the engine received (object, method, message):");
        for (String[] sent : UnityPlayer.sent) {
            System.out.println("  [" + sent[0] + "] [" + sent[1] + "] " + sent[2]);
        }
        System.out.println("== the report server stored for player-1:");
        for (JSONObject event : server.events("player-1")) {
            System.out.println("  " + event);
        }
        System.out.println("== splash views left over the root: "
                + (((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildCount()));
        server.shutdown();
    }
}
