/*
 * Starts App again on a fresh event tracker and checks that it sets up the Umeng and Adjust SDKs.
 * UnityPlayerActivity opens with a single splash view over its content root, and the splash goes
 * only after hide plus a 600 ms fade. Logging in to a local report server then leads to events
 * whose params name publish, mediation_max and billing.
 */
package com.milenix.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.umeng.commonsdk.UMConfigure;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import app.ads.MonetizationManager;
import app.events.EventTestSupport;
import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void appStartsTheSdkAndTheSplashCoversTheRootUntilHidden() throws Exception {
        EventTestSupport.freshTracker(); // the tracker outlives earlier tests: start App again on a fresh one
        // Calling onCreate directly re-runs App's setup, and the assert below confirms that
        // Robolectric made App the test application.
        App.instance.onCreate();
        assertSame(RuntimeEnvironment.getApplication(), App.instance);
        assertEquals(AppConfig.umChannel, UMConfigure.appKey);
        assertNotNull(Adjust.getConfig());

        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The first child of android.R.id.content is the activity's root layout, and the splash is
        // counted as its only child.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, root.getChildCount());
        SplashManager.getInstance().hide();
        assertEquals("still fading", 1, root.getChildCount());
        // 600 ms of looper time lets the fade finish so the splash can remove itself.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(0, root.getChildCount());

        ReportServer server = new ReportServer();
        MonetizationManager.getInstance().onLoginSuccess("starter", server.url());
        shadowOf(Looper.getMainLooper()).idle();
        // The loop below waits up to 20 rounds of 250 ms each. After each miss it moves the system
        // clock on by one second, so a tracker's reconnect delay passes without real waiting.
        final Set<String> versions = new HashSet<>();
        // a tracker left from an earlier test may wait out its reconnect on the report thread's clock
        for (int i = 0; i < 20 && !server.await(() -> {
            for (JSONObject event : server.events("starter")) {
                JSONObject params = event.optJSONObject("data").optJSONObject("params");
                // Events without params are skipped, and the set gathers every params name seen
                // across the user's events.
                if (params != null) versions.add(params.optString("name"));
            }
            return versions.containsAll(List.of("publish", "mediation_max", "billing"));
        }, 250); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        assertTrue(versions.toString(), versions.containsAll(List.of("publish", "mediation_max", "billing")));
        server.shutdown();
    }
}
