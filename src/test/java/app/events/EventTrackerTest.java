/*
 * Runs EventTracker against a local ReportServer and checks what the server stores for each uid:
 * order, evid numbering, event types, holding while logged out, batching until flush, renumbering
 * after a duplicate, resending after a dropped connection and which query is kept on the report
 * path. Most tests start from a fresh tracker logged in through EventTestSupport, which waits for
 * the two events init stores. The last test checks that setLogEnabled switches Logger output.
 */
package app.events;

import static app.events.EventTestSupport.freshTracker;
import static app.events.EventTestSupport.loggedIn;
import static app.events.EventTestSupport.login;
import static app.events.EventTestSupport.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import analytics.Logger;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    @Test
    public void queuedAndNewEventsReachTheServerOnceInOrderNumberedFromItsMsgid() throws Exception {
        ReportServer server = new ReportServer();
        // The server already holds evid 40 for u1, so numbering continues from there.
        server.put("u1", new JSONObject().put("evid", 40).put("data", new JSONObject().put("name", "earlier")));
        freshTracker();
        // Logged before login, these three wait in the queue.
        EventTracker.logUserEvent("level_up", 3);
        EventTracker.logUserStatus("vip", "gold");
        EventTracker.logMap("shop", Collections.singletonMap("item", (Object) "sword"));
        login("u1", server.url());
        EventTracker.logJson("json", new JSONObject().put("a", 1));
        EventTracker.logNormal("key", "value");
        EventTracker.logNormalForJson("nj", "{\"b\":2}");
        EventTracker.logAd("acc", "net", "unit", "show", "sdk", 1.5);

        // Ten: the stored event, init's two, three queued before login and four logged after it.
        assertTrue(server.await(() -> server.events("u1").size() == 10, 5000));
        List<JSONObject> events = server.events("u1");
        // Queued events go after init's two and before later ones; logAd's data has no name, so it
        // shows as empty.
        assertEquals(Arrays.asList("earlier", "newbyear_lib_ver", "app_game_launcher", "level_up", "vip", "shop",
                "json", "key", "nj", ""), names(events));
        // Each event after the stored one is numbered one higher, 41 to 49.
        for (int i = 1; i < events.size(); i++) {
            assertEquals(40 + i, events.get(i).getLong("evid"));
        }
        assertEquals("USER_EVENT", events.get(3).getString("evtype"));
        assertEquals("AD_EVENT", events.get(9).getString("evtype"));
        // a login and a queued report may both open a socket; the later one replaces the first
        assertEquals(Collections.singleton("/report"), new HashSet<>(server.paths()));
        server.shutdown();
    }

    @Test
    public void eventsWaitWhileLoggedOutAndGoOnceLoggedIn() throws Exception {
        ReportServer server = loggedIn("u2");
        EventTracker.setLoginState(false);
        EventTracker.sendUserEvent("held", 1, true);
        // While logged out, nothing beyond init's two arrives within 300 ms.
        assertFalse(server.await(() -> server.events("u2").size() > 2, 300));
        EventTracker.setLoginState(true);
        assertTrue(server.await(() -> server.events("u2").size() == 3, 5000));
        server.shutdown();
    }

    @Test
    public void flushSendsQueuedEventsAtOnce() throws Exception {
        ReportServer server = loggedIn("u3");
        EventTracker.logNormal("queued", "1");
        // A single logNormal waits for a batch; only flush sends it.
        assertFalse(server.await(() -> server.events("u3").size() > 2, 300));
        EventTracker.flush();
        assertTrue(server.await(() -> server.events("u3").size() == 3, 5000));
        server.shutdown();
    }

    @Test
    public void duplicateOnFirstSendIsRenumberedAndResent() throws Exception {
        ReportServer server = loggedIn("u4");
        // Evid 4 is already taken by another event, so the tracker's send collides and is resent
        // as 5.
        server.put("u4", new JSONObject().put("evid", 4).put("data", new JSONObject().put("name", "other")));
        EventTracker.sendUserEvent("mine", 1, true);
        assertTrue(server.await(() -> server.events("u4").size() == 4, 5000));
        JSONObject mine = server.events("u4").get(3);
        assertEquals("mine", mine.getJSONObject("data").getString("name"));
        assertEquals(5, mine.getLong("evid"));
        server.shutdown();
    }

    @Test
    public void droppedConnectionPutsUnansweredBatchInFrontAndReconnects() throws Exception {
        ReportServer server = loggedIn("u5");
        server.setAnswering(false);
        EventTracker.sendUserEvent("lost", 1, true);
        // The server got the batch but never answered it.
        assertTrue(server.await(() -> server.unanswered() == 1, 5000));
        EventTracker.logUserEvent("later", 1);
        server.setAnswering(true);
        server.disconnect();
        // the reconnect waits 4 s on the report thread's clock, which Robolectric moves
        for (int i = 0; i < 100 && !server.await(() -> server.events("u5").size() == 4, 100); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        assertEquals(4, server.events("u5").size());
        List<JSONObject> events = server.events("u5");
        // The unanswered batch is resent ahead of the later event and keeps its evid 4.
        assertEquals(Arrays.asList("lost", "later"), names(events).subList(2, 4));
        assertEquals(4, events.get(2).getLong("evid"));
        assertTrue(server.paths().size() >= 2);
        server.shutdown();
    }

    @Test
    public void reportUrlKeepsOnlyTheCfcCode() throws Exception {
        // Only a cfc parameter survives in the report path, kept even when empty; without it the
        // path has no query.
        String[][] cases = {{"?cfc=abc&lang=en", "/report?cfc=abc"}, {"?lang=en", "/report"}, {"?lang=en&cfc=", "/report?cfc="}};
        for (String[] c : cases) {
            ReportServer server = new ReportServer();
            freshTracker();
            login("u6", server.url() + c[0]);
            assertTrue(server.await(() -> server.paths().size() == 1, 5000));
            assertEquals(c[1], server.paths().get(0));
            server.shutdown();
        }
    }

    @Test
    public void logSwitchTurnsLoggerOutputOn() {
        EventTracker.setLogEnabled(true);
        Logger.d("LogSwitch", "on");
        EventTracker.setLogEnabled(false);
        Logger.d("LogSwitch", "off");
        // Only the message logged while enabled is recorded.
        assertEquals(1, ShadowLog.getLogsForTag("LogSwitch").size());
        assertEquals("on", ShadowLog.getLogsForTag("LogSwitch").get(0).msg);
    }
}
