/*
 * Exercises where BannerAdManager puts its banner in different containers, the size and layout
 * params it gives it, and how hide and a failed refresh replace it. After attach, a looper run
 * that lets the load finish, and showBannerAd(0), the banner is read as the last child of the
 * expected parent. Each test creates a new activity but reuses the manager singleton, so tearDown
 * hides the banner and stops forcing load failures.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import maxads.AdWrapper;
import maxads.BannerAdWrapper;

// A 1080 px wide screen, so the banner is 1080 x 168.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.ads2", qualifiers = "w360dp-h640dp-xxhdpi")
public class BannerAdManagerTest {
    private final RecordingAdListener listener = new RecordingAdListener();
    /**
     * The singleton, re-pointed at this test's listener and unit id each time a test instance is
     * created.
     */
    private final BannerAdManager manager = BannerAdManager.getInstance().setUnitId("banner").setListener(listener);
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        // Removes any banner still shown so the next test does not find it in an old layout.
        manager.hideBannerAd();
        AdWrapper.failNextLoads = 0;
    }

    /** Attaches to the container, loads, shows, and returns the banner, the last child of parent. */
    private View show(ViewGroup container, ViewGroup parent) {
        manager.attach(activity, container);
        // Lets the load finish so that showBannerAd has a loaded banner to place.
        shadowOf(Looper.getMainLooper()).idle();
        manager.showBannerAd(0);
        return parent.getChildAt(parent.getChildCount() - 1);
    }

    @Test
    public void showPlacesTheBannerAtTheBottomOfAFrameLayoutOnceAndHideTakesItOff() {
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        View banner = show(frame, frame);
        assertSame(frame, banner.getParent());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // xxhdpi is 3 px per dp, so the 360 dp wide screen is 1080 px and 168 px is 56 dp.
        assertEquals(1080, params.width);
        assertEquals(168, params.height);
        assertEquals(Gravity.BOTTOM, params.gravity);

        manager.showBannerAd(0);
        // A second show while the banner is already placed does not add a second one.
        assertEquals(1, frame.getChildCount());

        // Hiding recycles the banner; the next show places a new one.
        manager.hideBannerAd();
        assertNull(banner.getParent());
        manager.showBannerAd(0);
        assertEquals(1, frame.getChildCount());
        assertNotSame(banner, frame.getChildAt(0));
    }

    @Test
    public void aRelativeLayoutGetsItAlignedToTheBottomAndOtherContainersTheActivityContent() {
        RelativeLayout relative = new RelativeLayout(activity);
        activity.setContentView(relative);
        View banner = show(relative, relative);
        assertSame(relative, banner.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(168, params.height);
        manager.hideBannerAd();

        LinearLayout linear = new LinearLayout(activity);
        activity.setContentView(linear);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Neither a LinearLayout nor a null container receives the banner: it goes into the
        // activity's content frame, which then holds the layout and the banner.
        for (ViewGroup container : new ViewGroup[]{linear, null}) {
            banner = show(container, content);
            assertEquals(2, content.getChildCount());
            assertSame(content, banner.getParent());
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) banner.getLayoutParams();
            assertEquals(Gravity.BOTTOM | Gravity.CENTER, frameParams.gravity);
            assertEquals(1080, frameParams.width);
            manager.hideBannerAd();
        }
    }

    @Test
    public void aFailedLoadMakesTheNextShowHideAndReloadInstead() {
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        View banner = show(frame, frame);
        // The next load fails, and advancing one refresh period makes the banner reload, so the
        // listener records a failure.
        AdWrapper.failNextLoads = 1;
        ShadowLooper.idleMainLooper(BannerAdWrapper.REFRESH_MS, TimeUnit.MILLISECONDS);
        assertEquals("failed:", listener.events.get(listener.events.size() - 1));

        manager.showBannerAd(0);
        // Showing after a failed load takes the old banner off and starts a reload instead of
        // placing it.
        assertNull(banner.getParent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loaded:", listener.events.get(listener.events.size() - 1));
        // Once the reload is done, a show places the new banner as the only child.
        manager.showBannerAd(0);
        assertEquals(1, frame.getChildCount());
        assertNotSame(banner, frame.getChildAt(0));
    }
}
