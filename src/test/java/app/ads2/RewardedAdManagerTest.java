/*
 * Checks RewardedAdManager's load, show, reward, close and reload cycle, its one second retry
 * after a failed load, that unit ids empty or "null" load nothing, and the reload after a show
 * that never finishes. The singleton manager gets a new listener per test, and lastAdId plus the
 * forced failure and hang flags are reset around each test.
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
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import maxads.AdWrapper;

// app.ads2 is instrumented so that its System.currentTimeMillis follows Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.ads2")
public class RewardedAdManagerTest {
    private final RecordingAdListener listener = new RecordingAdListener();
    private final RewardedAdManager manager = RewardedAdManager.getInstance().setListener(listener);
    private Activity activity;

    @Before
    public void setUp() {
        // Cleared so the first loaded event of a test has an empty id.
        RewardedAdManager.lastAdId = "";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AdWrapper.failNextLoads = 0;
        AdWrapper.hangNextShow = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadShowRewardCloseAndReload() {
        manager.setUnitId("reward-cycle").load(activity);
        idle();
        assertEquals(Collections.singletonList("loaded:"), listener.events);
        assertTrue(manager.hasRewardedVideo("level-1"));

        manager.showRewardedVideo("level-1");
        // Showing uses up the ad until the reload after close.
        assertFalse(manager.hasRewardedVideo("level-1"));
        idle();
        assertEquals(Arrays.asList("loaded:", "show:level-1", "rewarded:level-1", "closed:level-1",
                "loaded:level-1"), listener.events);
        assertTrue(manager.hasRewardedVideo("level-2"));
    }

    @Test
    public void aFailedLoadRetriesAfterOneSecond() {
        AdWrapper.failNextLoads = 1;
        manager.setUnitId("reward-retry").load(activity);
        idle();
        assertEquals(Collections.singletonList("failed:"), listener.events);
        // At 999 ms the retry has not fired; one more millisecond brings the successful load.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(1, listener.events.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("failed:", "loaded:"), listener.events);
    }

    @Test
    public void emptyOrNullUnitIdLoadsNothing() {
        manager.setUnitId("").load(activity);
        // Both the empty string and the literal string null count as no unit id.
        manager.setUnitId("null").load(activity);
        idle();
        assertEquals(Collections.emptyList(), listener.events);
    }

    @Test
    public void showStuckOver45SecondsReloadsOnce() {
        manager.setUnitId("reward-stuck").load(activity);
        idle();
        // The next show never closes, so no reward, close or reload events follow it.
        AdWrapper.hangNextShow = true;
        manager.showRewardedVideo("stuck");
        idle();
        assertEquals(Arrays.asList("loaded:", "show:stuck"), listener.events);

        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
        // At 45 s the show still counts as running: no ad and no new event.
        assertFalse(manager.hasRewardedVideo("stuck"));
        idle();
        assertEquals(2, listener.events.size());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Past 45 s the stuck show is given up and one reload starts; calling hasRewardedVideo
        // twice still yields a single loaded event.
        assertFalse(manager.hasRewardedVideo("stuck"));
        assertFalse(manager.hasRewardedVideo("stuck"));
        idle();
        assertEquals(Arrays.asList("loaded:", "show:stuck", "loaded:stuck"), listener.events);
        assertTrue(manager.hasRewardedVideo("stuck"));
    }
}
