/*
 * Launches UnityPlayerActivity under Robolectric and drives its OfferWallManager against
 * IronSource and Tapjoy classes whose static fields record what happened. The tests check that
 * each offerwall is built only when its AppConfig value is non-empty. They also check that the
 * loading overlay is added to the content view and later removed, both on success and on failure.
 */
package ads.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;
import com.milenix.two.AppConfig;
import com.milenix.two.UnityPlayerActivity;
import com.tapjoy.Tapjoy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferWallManagerTest {
    private ViewGroup content;

    @Before
    public void launch() {
        // These SDK classes keep static state, so each test starts with it cleared and with both
        // offerwalls configured.
        IronSource.appKey = null;
        Tapjoy.userId = null;
        Tapjoy.shown = null;
        // channelName feeds IronSource's app key and adUnitId feeds Tapjoy's, as the assertions
        // below show.
        AppConfig.channelName = "iron-app-key";
        AppConfig.adUnitId = "tapjoy-sdk-key";
    }

    /** The offerwalls the launched activity built for the AppConfig values set. */
    private OfferWallManager started() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Runs the posted main-thread work so that setup has finished before the manager is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        content = activity.findViewById(android.R.id.content);
        return activity.offerWallManager;
    }

    @Test
    public void onlyConfiguredOfferwallsAreBuilt() {
        // With an empty Tapjoy key, showTapjoy does nothing: Tapjoy gets no user id, while
        // IronSource still gets its key.
        AppConfig.adUnitId = "";
        OfferWallManager manager = started();
        manager.showTapjoy();
        assertEquals("iron-app-key", IronSource.appKey);
        assertNull(Tapjoy.userId);

        IronSource.appKey = null;
        AppConfig.channelName = "";
        AppConfig.adUnitId = "tapjoy-sdk-key";
        manager = started();
        manager.showTapjoy();
        assertNull(IronSource.appKey);
        assertNotNull(Tapjoy.userId);
    }

    @Test
    public void ironSourceOverlayStaysUntilTheOfferwallOpens() {
        OfferWallManager manager = started();
        int children = content.getChildCount();
        manager.showIronSource();
        // With no offerwall available, showIronSource adds no overlay.
        assertEquals("nothing to show yet", children, content.getChildCount());

        IronSource.setOfferwallAvailable(true);
        manager.showIronSource();
        // The overlay is one extra child until the looper runs and the offerwall opens.
        assertEquals(children + 1, content.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children, content.getChildCount());
    }

    @Test
    public void tapjoyOverlayGoesWhenContentComesOrFails() {
        OfferWallManager manager = started();
        int children = content.getChildCount();
        manager.showTapjoy();
        assertEquals(children + 1, content.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children, content.getChildCount());
        assertNotNull(Tapjoy.shown);

        Tapjoy.shown = null;
        // A failed request removes the overlay as well, and nothing is shown.
        Tapjoy.failNextRequest("no fill");
        manager.showTapjoy();
        assertEquals(children + 1, content.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children, content.getChildCount());
        assertNull(Tapjoy.shown);
    }
}
