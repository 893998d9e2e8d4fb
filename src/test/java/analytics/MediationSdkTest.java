/*
 * Checks two paths: MediationSdk's unit ids and version reporting through initSdk, and the
 * AppLovin start that a UnityPlayerActivity launch triggers, including how the stored user id
 * reaches AppLovin. The version test logs in to a local ReportServer and counts newbyear_lib_ver
 * events by SDK name. The launch test moves the main looper's clock by hand to pin down when
 * polling reads the id.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.sdk.AppLovinSdk;
import com.milenix.two.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import app.ads2.BannerAdManager;
import app.ads2.InterstitialAdManager;
import app.ads2.RewardedAdManager;
import app.events.EventTracker;
import app.events.PrefKeys;
import billing.AppUtils;
import maxads.AdWrapper;
import reportserver.ReportServer;

// A sandbox of its own, so MediationSdk's process-wide user id retry count and the ad objects
// start fresh here.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "analytics")
public class MediationSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void initSdkSetsTheUnitIdsAndReportsOneVersionEventPerSdk() throws Exception {
        ReportServer server = new ReportServer();
        try {
            // A null app id and key still select MAX as the mediation SDK.
            MediationSdk.initSdk(app, "reward-unit", "interstitial-unit", "banner-unit", null, null);
            assertEquals("MAX", MediationSdk.mediationSdk());

            // Cleared so that only the three requests below are counted, in the order the managers
            // load.
            AdWrapper.requests.clear();
            RewardedAdManager.getInstance().load(activity);
            InterstitialAdManager.getInstance().load(activity);
            BannerAdManager.getInstance().attach(activity, null);
            assertEquals(Arrays.asList("reward-unit", "interstitial-unit", "banner-unit"), AdWrapper.requests);

            EventTracker.onLoginSuccess("player", server.url());
            shadowOf(Looper.getMainLooper()).idle();
            // Waits up to 10 s for pangle, the last name in the expected set, before taking the
            // counts.
            assertTrue(server.await(() -> versions(server).containsKey("pangle"), 10000));
            Map<String, Integer> versions = versions(server);
            // App.onCreate and a launch report the versions of the SDK parts they start as well
            versions.keySet().removeAll(Arrays.asList("core", "publish", "adjust", "marketing_adjust", "billing"));
            assertEquals(new HashSet<>(Arrays.asList("mediation_max", "max", "facebook", "applovin",
                    "mintegral", "iron_source", "unity", "vungle", "adcolony", "fyber", "tapjoy",
                    "chartboost", "inmobi", "pangle")), versions.keySet());
            // A single distinct count across all names means each SDK has as many version events
            // as every other.
            assertEquals(1, new HashSet<>(versions.values()).size());
        } finally {
            server.shutdown();
        }
    }

    /** How many newbyear_lib_ver events the server holds for each SDK name. */
    private static Map<String, Integer> versions(ReportServer server) {
        // Counts events by params.name; events with another name or without data are skipped.
        Map<String, Integer> counts = new TreeMap<>();
        List<JSONObject> events = server.events("player");
        for (JSONObject event : events) {
            JSONObject data = event.optJSONObject("data");
            if (data != null && "newbyear_lib_ver".equals(data.optString("name"))) {
                counts.merge(data.optJSONObject("params").optString("name"), 1, Integer::sum);
            }
        }
        return counts;
    }

    @Test
    public void launchStartsAppLovinAndSetsTheStoredUserIdAtOnceElsePollsEvery2sFor7Tries() {
        AppLovinSdk sdk = AppLovinSdk.getInstance(app);
        // The stored uid is emptied so the launch finds no id and starts polling.
        AppUtils.putString(app, PrefKeys.UID_KEY, "");
        long launched = SystemClock.uptimeMillis();
        launch(); // the activity's setup moves the clock on after onCreate starts AppLovin
        assertEquals("max", sdk.getMediationProvider());
        assertTrue(sdk.isInitialized());
        // Tries come 2000 ms apart from launch. The id stored at 13000 ms is not seen at 13999,
        // and the seventh try at 14000 ms (7 × 2000) reads it.
        advance(launched + 13000 - SystemClock.uptimeMillis());
        AppUtils.putString(app, PrefKeys.UID_KEY, "late");
        advance(launched + 13999 - SystemClock.uptimeMillis());
        assertNull(sdk.getUserIdentifier());
        advance(1);
        assertEquals("late", sdk.getUserIdentifier());

        // A later start finds the stored id at once.
        sdk.setUserIdentifier(null);
        launch();
        assertEquals("late", sdk.getUserIdentifier());

        // The 7 tries are spent: a later start polls no more.
        sdk.setUserIdentifier(null);
        AppUtils.putString(app, PrefKeys.UID_KEY, "");
        launch();
        advance(1000);
        AppUtils.putString(app, PrefKeys.UID_KEY, "later");
        // 20 s is more than the 14 s that a fresh polling cycle would need.
        advance(20000);
        assertNull(sdk.getUserIdentifier());
    }

    /**
     * Each call builds and sets up a new activity, which runs onCreate and the AppLovin start
     * again.
     */
    private static void launch() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private static void advance(long ms) {
        // Runs the main-looper tasks that fall due within ms and moves the clock forward by that
        // amount.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
