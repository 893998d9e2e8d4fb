/*
 * Checks InterstitialAdManager's load, show, close and reload cycle and its retry timing after
 * failed loads, by reading the listener's ordered events while moving the main looper's clock.
 * lastAdId is reset before each test because the manager and its last placement id persist between
 * tests.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import maxads.AdWrapper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.ads2")
public class InterstitialAdManagerTest {
    private final RecordingAdListener listener = new RecordingAdListener();
    private final InterstitialAdManager manager = InterstitialAdManager.getInstance().setListener(listener);
    private Activity activity;

    @Before
    public void setUp() {
        // With it empty, the first load is recorded as loaded: with no id.
        InterstitialAdManager.lastAdId = "";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AdWrapper.failNextLoads = 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void loadShowCloseAndReload() {
        manager.setUnitId("inter-cycle").load(activity);
        idle();
        assertTrue(manager.hasInterstitialAd("stage-1"));

        manager.showInterstitialAd("stage-1");
        // Showing uses up the ad until the reload after close finishes.
        assertFalse(manager.hasInterstitialAd("stage-1"));
        idle();
        assertEquals(Arrays.asList("loaded:", "show:stage-1", "closed:stage-1", "loaded:stage-1"),
                listener.events);
        assertTrue(manager.hasInterstitialAd("stage-2"));
    }

    @Test
    public void failedLoadsRetryWithDoublingDelayCappedAt512SecondsAndALoadResetsIt() {
        // Eleven failures: the first load and the first ten retries fail, and the eleventh retry
        // loads.
        AdWrapper.failNextLoads = 11;
        manager.setUnitId("inter-retry").load(activity);
        idle();
        assertEquals(1, listener.events.size());
        // Each retry fires exactly at its delay in seconds; one millisecond earlier nothing new is
        // recorded. The delay doubles from 1 s to 512 s and then stays at 512.
        for (int delay : new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 512}) {
            int before = listener.events.size();
            advance(delay * 1000L - 1);
            assertEquals(before, listener.events.size());
            advance(1);
            assertEquals(before + 1, listener.events.size());
        }
        assertEquals("loaded:", listener.events.get(11));
        assertEquals("failed:", listener.events.get(10));

        // After a successful load the delay starts over, so one more failure retries after 1 s.
        AdWrapper.failNextLoads = 1;
        manager.load(activity);
        idle();
        advance(1000);
        assertEquals(Arrays.asList("failed:", "loaded:"), listener.events.subList(12, 14));
    }
}
