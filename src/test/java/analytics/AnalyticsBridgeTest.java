/*
 * Drives AnalyticsBridge through Adjust's attribution callback and its event tracking, with a
 * local ReportServer collecting what the bridge reports for a logged-in uid. The attribution tests
 * check what is stored, what is sent to the server and what reaches an outside listener. The token
 * test checks how mapped keys become tracked Adjust events with revenue, currency and order id.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import adjust.AdjustPrefs;
import app.events.EventTestSupport;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {

    private static AdjustAttribution attribution(String network) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = network;
        attribution.campaign = "spring";
        return attribution;
    }

    /** Logs uid in to a new report server and starts Adjust with no network stored. */
    private static ReportServer start(String uid) throws Exception {
        ReportServer server = EventTestSupport.loggedIn(uid);
        Application app = RuntimeEnvironment.getApplication();
        // Both stored networks are cleared first, so an earlier test's attribution cannot leak
        // into the getters checked here.
        AdjustPrefs.putString(app, "KEY_ADJUST_NETWORK", "");
        AdjustPrefs.putString(app, "KEY_ADJUST_NO_ORGANIC_NETWORK", "");
        AnalyticsBridge.init(app, "app-token");
        return server;
    }

    private static JSONObject awaitNamed(ReportServer server, String uid, String name) throws Exception {
        // Reporting is asynchronous, so this polls for up to 5000 ms until the named event
        // arrives, then reads it.
        assertTrue(server.await(() -> find(server.events(uid), name) != null, 5000));
        return find(server.events(uid), name);
    }

    private static JSONObject find(List<JSONObject> events, String name) {
        // Returns the data object of the first event whose data.name matches, or null when none
        // does.
        for (JSONObject event : events) {
            if (name.equals(event.optJSONObject("data").optString("name"))) {
                return event.optJSONObject("data");
            }
        }
        return null;
    }

    @Test
    public void nonOrganicAttributionIsStoredSentAndHandedOn() throws Exception {
        AdjustAttribution[] handedOn = new AdjustAttribution[1];
        // Registered before init, so the listener is already in place when Adjust delivers
        // attribution.
        AnalyticsBridge.setOnAttributionChangedListener(a -> handedOn[0] = a);
        ReportServer server = start("a1");
        assertEquals("app-token", Adjust.getConfig().appToken);

        AdjustAttribution attribution = attribution("Facebook");
        // A non-organic network such as Facebook is stored in both getters and handed on as the
        // same object. It is also sent as an SdkChannel event and as an adjust_attribution event
        // that carries the campaign.
        Adjust.deliverAttribution(attribution);
        assertEquals("Facebook", AnalyticsBridge.getAdjustNetwork());
        assertEquals("Facebook", AnalyticsBridge.getNoOrganicNetwork());
        assertSame(attribution, handedOn[0]);
        assertEquals("Facebook", awaitNamed(server, "a1", "SdkChannel").getString("value"));
        JSONObject sent = awaitNamed(server, "a1", "adjust_attribution").getJSONObject("params");
        assertEquals("spring", sent.getJSONObject("attribution").getString("campaign"));
        // Cleared so that the static listener does not carry over into other tests.
        AnalyticsBridge.setOnAttributionChangedListener(null);
        server.shutdown();
    }

    @Test
    public void organicAttributionIsStoredButSendsNoChannel() throws Exception {
        ReportServer server = start("a2");
        // Organic is stored as the network but leaves the non-organic network empty, and only
        // adjust_attribution is sent.
        Adjust.deliverAttribution(attribution("Organic"));
        assertEquals("Organic", AnalyticsBridge.getAdjustNetwork());
        assertEquals("", AnalyticsBridge.getNoOrganicNetwork());
        awaitNamed(server, "a2", "adjust_attribution");
        assertNull(find(server.events("a2"), "SdkChannel"));
        server.shutdown();
    }

    @Test
    public void mappedKeysTrackTheirTokenAndUnmappedKeysNothing() {
        AnalyticsBridge.init(RuntimeEnvironment.getApplication(), "app-token");
        Map<String, String> tokens = new HashMap<>();
        tokens.put("purchase", "tok-buy");
        tokens.put("level", "tok-level");
        // Maps event keys to Adjust tokens; trackToken returns false for a key missing from the
        // map and tracks nothing.
        AnalyticsBridge.setCustomParams(tokens);

        assertTrue(AnalyticsBridge.trackTokenEvent("purchase", 4.99, "USD", "order-1"));
        assertTrue(AnalyticsBridge.trackTokenRevenue("purchase", 0, "EUR"));
        assertTrue(AnalyticsBridge.trackToken("level"));
        assertFalse(AnalyticsBridge.trackToken("unknown"));

        List<AdjustEvent> tracked = Adjust.getTrackedEvents();
        // Three calls succeeded, so there are three events; the unknown key added none.
        assertEquals(3, tracked.size());
        assertEquals("tok-buy", tracked.get(0).token);
        assertEquals(4.99, tracked.get(0).revenue, 0);
        assertEquals("USD", tracked.get(0).currency);
        assertEquals("order-1", tracked.get(0).orderId);
        // A revenue of 0 is still set, unlike the plain trackToken event, whose revenue stays
        // null; giving no order id leaves it null.
        assertEquals(0, tracked.get(1).revenue, 0);
        assertNull(tracked.get(1).orderId);
        assertEquals("tok-level", tracked.get(2).token);
        assertNull(tracked.get(2).revenue);
    }
}
